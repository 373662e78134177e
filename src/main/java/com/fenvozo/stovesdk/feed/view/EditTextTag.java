/*
 * Text input for feed posts that reports whether it holds any visible text and spots a URL once
 * whitespace is typed after it. A single TextWatcher drives both: onTextChanged feeds the
 * EditTextTagListener, and afterTextChanged feeds the DetecteUrlListener. Both listeners are
 * optional and set after construction; with neither set, the watcher does nothing.
 */
package com.fenvozo.stovesdk.feed.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.fenvozo.stovesdk.feed.utils.QosFeedUtils;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.util.ArrayList;

@SuppressLint("AppCompatCustomView")
public class EditTextTag extends EditText {
    protected static final String TAG = EditTextTag.class.getSimpleName();

    public EditTextTag(Context context) {
        super(context);
        init();
    }

    public EditTextTag(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextTag(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {
        // mTextWatcher is set by a field initializer, which runs after the superclass constructor
        // and before init, so it is non-null here.
        addTextChangedListener(mTextWatcher);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    private final TextWatcher mTextWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (editListener != null) {
                // Spaces, newlines and tabs are stripped so that whitespace alone counts as empty:
                // "  \n" reports onEditing(false), while " a" reports true.
                String txt = s.toString()
                                    .replace(" ", "")
                                    .replace("\n", "")
                                    .replace("\t", "");
                if(txt.length() == 0) {
                    setEditing(false);
                } else {
                    setEditing(true);
                }
            }
        }

        public void afterTextChanged(Editable s) {
            String str_s = s.toString();
            // Detection runs only when the last character is a space, newline or tab, so a URL is
            // checked once a separator follows it.
            if (str_s.endsWith(" ") || str_s.endsWith("\n") || str_s.endsWith("\t")) {
                // Skipped when the listener reports it is already detecting.
                if (detectListener != null && !detectListener.isDetectingUrl()) {
                    ArrayList<String> match_urls = QosFeedUtils.isMatchedUrl(str_s);
                    if (QosFeedUtils.isNotEmptyOrNullList(match_urls)) {
                        // Only the first match is reported. The last typed character is appended
                        // and all whitespace is then stripped, so the separator adds nothing and
                        // the reported URL has no spaces, newlines or tabs.
                        String detect_url = (match_urls.get(0) + str_s.charAt(str_s.length() - 1))
                                                        .replace(" ", "")
                                                        .replace("\n", "")
                                                        .replace("\t", "");
                        StoveLogger.d(TAG, "detect: "+detect_url);
                        detectListener.detectUrl(detect_url);
                    }
                }
            }
        }
    };

    private EditTextTagListener editListener;
    public void setEditTextTagListener(EditTextTagListener listener) {
        editListener = listener;
    }
    /**
     * Called only from onTextChanged after its null check, because this dereferences editListener
     * directly.
     */
    protected void setEditing(boolean editing) {
        editListener.onEditing(editing);
    }
    public interface EditTextTagListener {
        public void done();
        public void onEditing(boolean editing);
    }

    private DetecteUrlListener detectListener;
    public void setDetecteUrlListener(DetecteUrlListener listener) {
        detectListener = listener;
    }
    public interface DetecteUrlListener {
        boolean isDetectingUrl();
        public void detectUrl(String url);
    }
}
