package com.fenvozo.stovesdkcore.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Lays children out in design units: the layout has a design size (scale width x height), each
 * child a design position and size, and all of them, text sizes included, are multiplied by one
 * scale so the design fits the space the layout gets (keeping its proportions).
 * <p>
 * From XML the design size is read from the attributes scale_base_width / scale_base_height, a
 * child's place from scale_left, scale_top, scale_width, scale_height and its text size from
 * scale_textsize (any namespace). Children without them are laid out as in a FrameLayout; without
 * a design size the layout fills the space it is given.
 */
public class ScalableLayout extends FrameLayout {

	private float mScaleWidth;
	private float mScaleHeight;
	private float mCurrentScale = 0f;

	public ScalableLayout(Context context, float scaleWidth, float scaleHeight) {
		super(context);
		mScaleWidth = scaleWidth;
		mScaleHeight = scaleHeight;
	}

	public ScalableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScaleWidth = readFloat(attrs, "scale_base_width", 0f);
		mScaleHeight = readFloat(attrs, "scale_base_height", 0f);
	}

	public float getScaleHeight() {
		return mScaleHeight;
	}

	public void setScaleHeight(float scaleHeight) {
		mScaleHeight = scaleHeight;
		requestLayout();
	}

	/**
	 * The scale in use once laid out; before that, the scale the design gets on the activity's
	 * screen.
	 */
	public float getScale(Activity activity) {
		if (mCurrentScale > 0f) {
			return mCurrentScale;
		}
		if (mScaleWidth <= 0f || mScaleHeight <= 0f) {
			return 1f;
		}
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return Math.min(dm.widthPixels / mScaleWidth, dm.heightPixels / mScaleHeight);
	}

	public void addView(View child, float left, float top, float width, float height) {
		addView(child, new LayoutParams(left, top, width, height));
	}

	/**
	 * Text size in design units; applied (times the scale) at every layout.
	 */
	public void setScale_TextSize(TextView textView, float textSize) {
		if (textView == null) {
			return;
		}
		ViewGroup.LayoutParams lp = textView.getLayoutParams();
		if (lp instanceof LayoutParams) {
			((LayoutParams) lp).scale_textsize = textSize;
		}
		float scale = mCurrentScale > 0f ? mCurrentScale : 1f;
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * scale);
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		if (mScaleWidth <= 0f || mScaleHeight <= 0f) {
			// no design size (XML without scale_base_*): fill the space given, like a FrameLayout
			mCurrentScale = 1f;
			super.onMeasure(widthMode == MeasureSpec.AT_MOST ? MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY) : widthMeasureSpec,
					heightMode == MeasureSpec.AT_MOST ? MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY) : heightMeasureSpec);
			return;
		}

		float scale;
		if (widthMode == MeasureSpec.UNSPECIFIED && heightMode == MeasureSpec.UNSPECIFIED) {
			scale = 1f;
		} else if (widthMode == MeasureSpec.UNSPECIFIED) {
			scale = heightSize / mScaleHeight;
		} else if (heightMode == MeasureSpec.UNSPECIFIED) {
			scale = widthSize / mScaleWidth;
		} else {
			scale = Math.min(widthSize / mScaleWidth, heightSize / mScaleHeight);
		}
		mCurrentScale = scale;

		int width = widthMode == MeasureSpec.EXACTLY ? widthSize : Math.round(mScaleWidth * scale);
		int height = heightMode == MeasureSpec.EXACTLY ? heightSize : Math.round(mScaleHeight * scale);

		for (int i = 0, count = getChildCount(); i < count; i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			if (!(params instanceof LayoutParams)) {
				continue;
			}
			LayoutParams lp = (LayoutParams) params;
			if (lp.hasScale) {
				lp.width = Math.round(lp.scale_width * scale);
				lp.height = Math.round(lp.scale_height * scale);
				lp.leftMargin = Math.round(lp.scale_left * scale);
				lp.topMargin = Math.round(lp.scale_top * scale);
				lp.gravity = Gravity.TOP | Gravity.LEFT;
			}
			if (lp.scale_textsize > 0f && child instanceof TextView) {
				float px = lp.scale_textsize * scale;
				if (((TextView) child).getTextSize() != px) {
					((TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
				}
			}
		}

		super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	public FrameLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected FrameLayout.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	private static float readFloat(AttributeSet attrs, String name, float defaultValue) {
		if (attrs == null) {
			return defaultValue;
		}
		for (int i = 0, count = attrs.getAttributeCount(); i < count; i++) {
			if (name.equals(attrs.getAttributeName(i))) {
				try {
					return Float.parseFloat(attrs.getAttributeValue(i));
				} catch (Exception e) {
					return defaultValue;
				}
			}
		}
		return defaultValue;
	}

	public static class LayoutParams extends FrameLayout.LayoutParams {
		public float scale_left;
		public float scale_top;
		public float scale_width;
		public float scale_height;
		public float scale_textsize = -1f;
		public boolean hasScale = false;

		public LayoutParams(float left, float top, float width, float height) {
			super(0, 0, Gravity.TOP | Gravity.LEFT);
			scale_left = left;
			scale_top = top;
			scale_width = width;
			scale_height = height;
			hasScale = true;
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
			scale_width = readFloat(attrs, "scale_width", -1f);
			scale_height = readFloat(attrs, "scale_height", -1f);
			scale_left = readFloat(attrs, "scale_left", 0f);
			scale_top = readFloat(attrs, "scale_top", 0f);
			scale_textsize = readFloat(attrs, "scale_textsize", -1f);
			hasScale = scale_width >= 0f && scale_height >= 0f;
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
			if (source instanceof LayoutParams) {
				LayoutParams lp = (LayoutParams) source;
				scale_left = lp.scale_left;
				scale_top = lp.scale_top;
				scale_width = lp.scale_width;
				scale_height = lp.scale_height;
				scale_textsize = lp.scale_textsize;
				hasScale = lp.hasScale;
			}
		}
	}
}
