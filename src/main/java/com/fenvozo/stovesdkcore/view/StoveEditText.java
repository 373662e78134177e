/*
 * An EditText that validates email or password input as it is typed, showing a check or x drawable
 * at its right edge and recording the outcome in a boolean flag. setTypeAndCallback or
 * setCallbackAndPassword chooses one of the TextWatchers, installs length and character filters
 * and the input type, and stores a callback that each watcher notifies through onChecked. A
 * password field can be linked through mEtPasswd to a confirm field, whose drawable and flag the
 * password watcher then updates, while the confirm watcher compares its own text against the
 * linked password field. Each watcher strips spaces after every change by resetting the text,
 * which runs the watchers once more.
 */
package com.fenvozo.stovesdkcore.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

/**
 * 이메일, 비밀번호 등에 대한 유효성을 체크한 EditText
 */

@SuppressLint("AppCompatCustomView")
public class StoveEditText extends EditText {
    /**
     * Minimum length for TYPE_SAFE_PASSWORD; below it the field is marked invalid before any
     * character rule is checked.
     */
    public static final int PASSWD_SAFE_MIN_LEN = 8;
    public static final int EMAIL_MIN_LEN = 9;
    /**
     * Cap used by mFilterMaxLength for every password field and for TYPE_EMAIL_WITH_ENG_NUM when
     * the sending-email mode is off.
     */
    public static final int PASSWD_MAX_LEN = 64;
    /**
     * Cap for the email types when the field was built with isSendingEmailType set to true.
     */
    public static final int SENDING_EMAIL_MAX_LEN = 49;

    /**
     * Type codes for the setup methods; in setTypeAndCallback any code other than TYPE_EMAIL,
     * TYPE_SAFE_PASSWORD and TYPE_EMAIL_WITH_ENG_NUM falls to the default plain-password setup.
     */
    public static final int TYPE_EMAIL = 0;
    public static final int TYPE_PASSWORD = 1;
    public static final int TYPE_PASSWORD_CONFIRM = 2;
    public static final int TYPE_SAFE_PASSWORD = 3;
    public static final int TYPE_EMAIL_WITH_ENG_NUM = 4;

    /**
     * Cap for TYPE_EMAIL when the sending-email mode is off.
     */
    private static final int EMAIL_MAX_LEN = 47;
    /**
     * Minimum length at which twPassword marks a password as valid.
     */
    private static final int PASSWD_MIN_LEN = 6;

    private final InputFilter mFilterEmailLength = new InputFilter.LengthFilter(EMAIL_MAX_LEN);
    private final InputFilter mFilterMaxLength = new InputFilter.LengthFilter(PASSWD_MAX_LEN);
    private final InputFilter mFilterSendingEmailTypeLength = new InputFilter.LengthFilter(SENDING_EMAIL_MAX_LEN);
    /**
     * Set only by the (Context, boolean) constructor; it selects both the email validator and
     * which length filter the email types get.
     */
    private boolean mIsSendingEmailType = false;


    /**
     * Watcher for TYPE_EMAIL: it shows the check or x drawable from the email validator and
     * reports changes to the callback.
     */
    private TextWatcher twEmail = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            boolean isEmailCheck;
            // Sending-email fields are checked by StoveUtils.sendingEmailCheck, other fields by
            // StoveUtils.checkEmail.
            if (mIsSendingEmailType) {
                isEmailCheck = StoveUtils.sendingEmailCheck(s.toString());
            } else {
                isEmailCheck = StoveUtils.checkEmail(s.toString());
            }

            if (isEmailCheck) {
                StoveEditText.this.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.edit_check, 0);
                if (!isChecked) {
                    isChecked = true;
                    if (editTextCallback != null) {
                        try {
                            editTextCallback.onChecked();
                        } catch (Exception e) {
                            StoveLogger.e("StoveEditText", e.getLocalizedMessage());
                        }
                    }
                }
            } else {
                StoveEditText.this.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.edit_x, 0);
                if (isChecked) {
                    isChecked = false;
                    if (editTextCallback != null) {
                        try {
                            editTextCallback.onChecked();
                        } catch (Exception e) {
                            StoveLogger.e("StoveEditText", e.getLocalizedMessage());
                        }
                    }
                }
            }

            // Empty text overrides the x drawable set above, clears the flag and calls onChecked
            // even when the flag was already false.
            if (s.length() == 0) {
                StoveEditText.this.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                isChecked = false;
                if (editTextCallback != null) {
                    try {
                        editTextCallback.onChecked();
                    } catch (Exception e) {
                        StoveLogger.e("StoveEditText", e.getLocalizedMessage());
                    }
                }
            }
        }

        // setText with the space-free text triggers the watchers again; the second pass finds no
        // space and stops, and the cursor goes to the end, so "a b" becomes "ab" with the cursor
        // at 2.
        @Override
        public void afterTextChanged(Editable s) {
            String temp = s.toString();

            if (temp.contains(" ")) {
                String result = s.toString().replaceAll(" ", "");
                if (!s.toString().equals(result)) {
                    StoveEditText.this.setText(result);
                    StoveEditText.this.setSelection(result.length());
                }
            }
        }
    };

    /**
     * Watcher for TYPE_EMAIL_WITH_ENG_NUM: the field counts as valid whenever it is non-empty,
     * with no format check and no drawable, and the callback runs on every change.
     */
    private TextWatcher twEmailWithEngNum = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() == 0) {
                isChecked = false;
                if (editTextCallback != null) {
                    try {
                        editTextCallback.onChecked();
                    } catch (Exception e) {
                        StoveLogger.e("StoveEditText", e.getLocalizedMessage());
                    }
                }
            } else {
                isChecked = true;
                if (editTextCallback != null) {
                    try {
                        editTextCallback.onChecked();
                    } catch (Exception e) {
                        StoveLogger.e("StoveEditText", e.getLocalizedMessage());
                    }
                }
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
            String temp = s.toString();

            if (temp.contains(" ")) {
                String result = s.toString().replaceAll(" ", "");
                if (!s.toString().equals(result)) {
                    StoveEditText.this.setText(result);
                    StoveEditText.this.setSelection(result.length());
                }
            }
        }
    };

    /**
     * Watcher for TYPE_SAFE_PASSWORD, which combines a length rule with character rules and then
     * refreshes the linked confirm field.
     */
    private TextWatcher mTwSafePasswd = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            final int length = s.length();
            if (length == 0) {
                StoveEditText.this.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                isChecked = false;
            } else if (length < PASSWD_SAFE_MIN_LEN) {
                isChecked = false;
                StoveEditText.this.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.edit_x, 0);
            } else {

                // A password of 8 or more characters passes only with at least one digit, at least
                // one ASCII letter and no character outside the allowed set; "abc12345" passes,
                // "abcdefgh" fails for lacking a digit, and "abc1234|" fails because '|' is not
                // listed.
                boolean isPasswdPerfect = true;

                // Removing every non-digit leaves only the digits, so an empty remainder means the
                // password has no digit.
                if (s.toString().replaceAll("[\\D]", "").length() < 1)
                    isPasswdPerfect = false;
                if (s.toString().replaceAll("[^a-zA-Z]", "").length() < 1)
                    isPasswdPerfect = false;
                // The class also lists ',' between its symbols, so commas count as allowed
                // characters.
                if (s.toString().replaceAll("[a-zA-Z0-9!,@,#,$,%,^,&,*,?,_,~,(,),+,\\-,/,=,:,;]", "").length() > 0)
                    isPasswdPerfect = false;


                isChecked = isPasswdPerfect;
                if (isChecked) {
                    StoveEditText.this.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.edit_check, 0);
                } else {
                    StoveEditText.this.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.edit_x, 0);
                }
            }

            // When this field's text is non-empty, the linked confirm field is marked checked only
            // if this password is valid and both texts are equal; an empty password leaves the
            // linked field as it was.
            if (mEtPasswd != null) {
                if (!TextUtils.isEmpty(s.toString())) {
                    String passwd = mEtPasswd.getText().toString();

                    if (TextUtils.isEmpty(passwd)) {
                        mEtPasswd.setChecked(false);
                    } else {
                        if (isChecked && s.toString().equals(passwd)) {
                            mEtPasswd.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.edit_check, 0);
                            mEtPasswd.setChecked(true);
                        } else {
                            mEtPasswd.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.edit_x, 0);
                            mEtPasswd.setChecked(false);
                        }
                    }
                }
            }

            // Runs the callback on every change; exceptions thrown by it are dropped here without
            // logging, unlike in the email watchers.
            if (editTextCallback != null) {
                try {
                    editTextCallback.onChecked();
                } catch (Exception e) {

                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            String temp = s.toString();

            if (temp.contains(" ")) {
                String result = s.toString().replaceAll(" ", "");
                if (!s.toString().equals(result)) {
                    StoveEditText.this.setText(result);
                    StoveEditText.this.setSelection(result.length());
                }
            }
        }
    };

    /**
     * Watcher for plain passwords: length is the only rule, so "abc12" shows x and "abc123" shows
     * the check.
     */
    private TextWatcher twPassword = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            final int length = s.length();
            if (length == 0) {
                isChecked = false;
                StoveEditText.this.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else if (length < PASSWD_MIN_LEN) {
                isChecked = false;
                StoveEditText.this.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.edit_x, 0);
            } else {
                isChecked = true;
                StoveEditText.this.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.edit_check, 0);
            }

            if (mEtPasswd != null) {
                if (!TextUtils.isEmpty(s.toString())) {
                    String passwd = mEtPasswd.getText().toString();

                    if (TextUtils.isEmpty(passwd)) {
                        mEtPasswd.setChecked(false);
                    } else {
                        if (isChecked && s.toString().equals(passwd)) {
                            mEtPasswd.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.edit_check, 0);
                            mEtPasswd.setChecked(true);
                        } else {
                            mEtPasswd.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.edit_x, 0);
                            mEtPasswd.setChecked(false);
                        }
                    }
                }
            }

            if (editTextCallback != null) {
                try {
                    editTextCallback.onChecked();
                } catch (Exception e) {

                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            String temp = s.toString();

            if (temp.contains(" ")) {
                String result = s.toString().replaceAll(" ", "");
                if (!s.toString().equals(result)) {
                    StoveEditText.this.setText(result);
                    StoveEditText.this.setSelection(result.length());
                }
            }
        }
    };

    /**
     * Watcher for the confirm field; here mEtPasswd is the password field being compared, so it
     * must be linked before any non-empty text is entered.
     */
    private TextWatcher twPasswordConfirm = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int length = s.length();
            if (length == 0) {
                StoveEditText.this.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                isChecked = false;
            } else if (mEtPasswd.getText().toString().equals(s.toString()) && s.toString().length() > 0) {
                StoveEditText.this.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.edit_check, 0);
                if (!isChecked) {
                    isChecked = true;
                }
            } else {
                StoveEditText.this.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.edit_x, 0);
                if (isChecked) {
                    isChecked = false;
                }
            }

            if (mEtPasswd != null) {
                if (!TextUtils.isEmpty(s)) {
                    String passwd = mEtPasswd.getText().toString();
                    if (isChecked && !s.toString().equals(passwd)) {
                        isChecked = false;
                    }
                }
            }

            if (editTextCallback != null) {
                try {
                    editTextCallback.onChecked();
                } catch (Exception e) {

                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            String temp = s.toString();

            if (temp.contains(" ")) {
                String result = s.toString().replaceAll(" ", "");
                if (!s.toString().equals(result)) {
                    StoveEditText.this.setText(result);
                    StoveEditText.this.setSelection(result.length());
                }
            }
        }
    };

    /**
     * Shared result flag written by whichever watcher is installed, and also written from outside
     * through setChecked by a linked password field.
     */
    private boolean isChecked = false;
    private StoveEditTextCallback editTextCallback;
    /**
     * For password types this is the confirm field they update; for TYPE_PASSWORD_CONFIRM it is
     * the password field read for comparison.
     */
    private StoveEditText mEtPasswd;

    public StoveEditText(Context context) {
        super(context);
    }

    public StoveEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StoveEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The only constructor that enables the sending-email mode; it must be used before
     * setTypeAndCallback for that mode to affect the filters.
     */
    public StoveEditText(Context context, boolean isSendingEmailType) {
        super(context);
        mIsSendingEmailType = isSendingEmailType;
    }

    /**
     * 한글이 포함되지 않은 경우 true를 반환한다.
     */
    public boolean validateHangle(CharSequence pwStr) {
        // Empty input returns false. Otherwise everything outside the Hangul jamo and syllable
        // ranges is removed, and the result is true only when nothing remains: "ab1" gives "" and
        // true, while "a가" gives "가" and false.
        if (pwStr.length() != 0) {
            String hangleOnly = pwStr.toString().replaceAll("[^ㄱ-ㅣ가-힣]*", "");
            if (hangleOnly.length() < 1) {
                return true;
            } else {
                return false;
            }

        } else {
            return false;
        }
    }

    /**
     * Returning "" discards the inserted text and returning null keeps it; a paste such as "ab가"
     * is rejected as a whole, not trimmed.
     */
    private InputFilter passwdFilter = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start,
                                   int end, Spanned dest, int dstart, int dend) {

            // The whole inserted text is inspected. A single-character insert checks index 0. A
            // longer insert checks every character from start to end.
            if (end != 0) {
                // An end of 0 means nothing is being inserted, as on a deletion, so that change is
                // always accepted.
                int startLocation;
                int endLocation;
                if (end == 1) {
                    startLocation = 0;
                    endLocation = end;
                } else {
                    startLocation = start;
                    endLocation = end;
                }
                if (!validateHangle(source.subSequence(startLocation, endLocation))) {
                    return "";
                }
            }

            return null;
        }
    };

    /**
     * Sets the single-line mode, the filters, the input type and one watcher for the given type;
     * setFilters replaces the whole filter list, including a maxLength set in XML.
     */
    public void setTypeAndCallback(int type, StoveEditTextCallback callback) {
        editTextCallback = callback;
        setSingleLine();

        // TYPE_PASSWORD and TYPE_PASSWORD_CONFIRM both reach the default branch and get
        // twPassword, with no linked field set by this method.
        switch (type) {
            case TYPE_EMAIL:
                if (mIsSendingEmailType)
                    setFilters(new InputFilter[]{mFilterSendingEmailTypeLength});
                else
                    setFilters(new InputFilter[]{mFilterEmailLength});
                setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
                addTextChangedListener(twEmail);
                break;
            case TYPE_SAFE_PASSWORD:
                setFilters(new InputFilter[]{mFilterMaxLength, passwdFilter});
                // Stops the keyboard from opening its full-screen extracted editor, for example in
                // landscape.
                setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
                setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                // Masks the typed characters; the password input type is set just before it.
                setTransformationMethod(PasswordTransformationMethod.getInstance());
                addTextChangedListener(mTwSafePasswd);
                break;
            case TYPE_EMAIL_WITH_ENG_NUM:
                if (mIsSendingEmailType)
                    setFilters(new InputFilter[]{mFilterSendingEmailTypeLength});
                else
                    setFilters(new InputFilter[]{mFilterMaxLength});
                setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
                addTextChangedListener(twEmailWithEngNum);
                break;
            default:
                setFilters(new InputFilter[]{mFilterMaxLength, passwdFilter});
                setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
                setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                setTransformationMethod(PasswordTransformationMethod.getInstance());
                addTextChangedListener(twPassword);
                break;
        }
    }

    /**
     * Stores the callback and the linked field before adding the watcher, so the first text change
     * already sees the link. A type other than the three password codes adds no watcher but still
     * gets the password filters and masking.
     */
    public void setCallbackAndPassword(int type, StoveEditTextCallback callback, StoveEditText view) {
        editTextCallback = callback;
        mEtPasswd = view;
        if (type == TYPE_PASSWORD)
            addTextChangedListener(twPassword);
        else if (type == TYPE_SAFE_PASSWORD)
            addTextChangedListener(mTwSafePasswd);
        else if (type == TYPE_PASSWORD_CONFIRM)
            addTextChangedListener(twPasswordConfirm);

        setSingleLine();
        setFilters(new InputFilter[]{mFilterMaxLength, passwdFilter});
        setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        setTransformationMethod(PasswordTransformationMethod.getInstance());
        // Private IME hint that asks keyboards which read it to start in English mode.
        setPrivateImeOptions("defaultInputmode=english;");
    }

    /**
     * Returns the result of the last validation, or the value last passed to setChecked.
     */
    public boolean isChecked() {
        return this.isChecked;
    }

    public void setChecked(boolean check) {
        this.isChecked = check;
    }

    /**
     * onChecked carries no value, so the receiver reads isChecked() to learn the current state.
     */
    public interface StoveEditTextCallback {
        void onChecked();
    }

}
