package com.fenvozo.stovesdkcore.utils;

import android.content.Context;
import android.graphics.Paint;
import android.widget.Button;
import android.widget.TextView;

/**
 * Text fitting for ScalableLayout screens. Sizes and widths are in the layout's design units (the
 * text size a view holds before it is scaled is a design size too).
 */
public class ScalableLayoutUtils {

	private static final float MIN_TEXT_SIZE = 1.0f;
	private static final float STEP = 0.5f;

	/**
	 * The largest text size, at most textSize, at which the view's text fits in width.
	 */
	public static float getCorrectTextSize(TextView textView, float width, float textSize) {
		if (textView == null || textView.getText() == null) {
			return textSize;
		}
		String text = textView.getText().toString();
		Paint paint = new Paint(textView.getPaint());
		float size = textSize;
		paint.setTextSize(size);
		while (size > MIN_TEXT_SIZE && paint.measureText(text) > width) {
			size -= STEP;
			paint.setTextSize(size);
		}
		return size;
	}

	public static float getCorrectButtonSize(Button button, float width, float textSize) {
		return getCorrectTextSize(button, width, textSize);
	}

	/**
	 * Start position that centres size within total.
	 */
	public static float getCenterPosition(float total, float size) {
		return (total - size) / 2f;
	}

	/**
	 * Width of the view's text at its current text size, at most maxWidth.
	 */
	public static float getTextViewWidth(Context context, TextView textView, float maxWidth) {
		if (textView == null || textView.getText() == null) {
			return 0f;
		}
		float width = (float) Math.ceil(textView.getPaint().measureText(textView.getText().toString()));
		return Math.min(width, maxWidth);
	}
}
