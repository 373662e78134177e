/*
 * Builds the Android login screen in code from ScalableLayout pieces, which place each child at
 * fixed design coordinates. A caller gets the singleton through getInstance, which also swaps in
 * the Context that every later view is created with. It then asks for a top part and a bottom
 * part. The top part is either a single button that starts sign-in through another installed app,
 * or an id/password form; drawStoveAppLogin picks between them. The bottom part holds one button
 * per entry of getSNSDisplayList plus a guest link. The two height methods return the design
 * heights a caller can use to size containers for those parts.
 */
package com.fenvozo.stovesdkcore.view;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdkcore.presenter.AppAuthPresenter;
import com.fenvozo.stovesdkcore.utils.ScalableLayoutUtils;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.ArrayList;

/**
 * Design widths and heights are in ScalableLayout units, not pixels. Each builder creates fresh
 * views on every call, so the returned layout is never shared between calls.
 */
public class StoveLoginViewUtils {
    private static final String TAG = "StoveLoginViewUtils";
    private static final int BASE_PORTRAIT_SCALE_WIDTH = 324;
    private static final int BASE_PORTRAIT_SCALE_HEIGHT = 500;
    private static final int BASE_LANDSCAPE_SCALE_WIDTH = 556;
    private static final int BASE_LANDSCAPE_SCALE_HEIGHT = 288;
    public static final int STOVE_APP_LOGIN_VIEW_PORTRAIT_HEIGHT = 182;
    public static final int STOVE_LOGIN_VIEW_PORTRAIT_HEIGHT = 284;
    public static final int STOVE_LOGIN_VIEW_LANDSCAPE_HEIGHT = 199;
    public static final int STOVE_SNS_LOGIN_VIEW_PORTRAIT_HEIGHT = 216;
    public static final int SNS_LANDSCAPE_THREE_BUTTON_SIZE = 158;
    public static final int SNS_LANDSCAPE_TWO_BUTTON_SIZE = 240;
    public static final int SNS_LANDSCAPE_ONE_BUTTON_SIZE = 496;
    /**
     * Static and replaced on every getInstance call, so views are built with whichever Context was
     * passed most recently, even by a caller holding an older reference to the singleton.
     */
    private static Context mContext;

    private static StoveLoginViewUtils mStoveLoginViewUtils;
    
    /**
     * Kept on the singleton, so once set to true it forces the id/password form for every later
     * caller until it is set back to false.
     */
    private boolean mUseInputAccount = false;

    private StoveLoginViewUtils() {

    }

    /**
     * The instance is created once and reused. The context is reassigned even when the instance
     * already exists, so call this with the current screen's Context before building any layout.
     */
    public static StoveLoginViewUtils getInstance(Context context) {
        if (mStoveLoginViewUtils == null) {
            mStoveLoginViewUtils = new StoveLoginViewUtils();
        }
        mContext = context;
        return mStoveLoginViewUtils;
    }

    /**
     * True only when input-account mode is off and StoveUtils reports AppAuthPresenter.APP_PACKAGE
     * as installed. Otherwise it returns false and the top part falls back to the id/password
     * form.
     */
    private boolean drawStoveAppLogin() {
        if (isUseInputAccount() || !StoveUtils.isInstalled(mContext, AppAuthPresenter.APP_PACKAGE)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * A new list is built and its titles are read from resources on every call. As written it
     * holds exactly two entries, Facebook then Google, so every size check elsewhere sees 2. The
     * order of the entries sets the order of the buttons on screen.
     */
    public ArrayList<SNSDisplay> getSNSDisplayList() {
        ArrayList<SNSDisplay> vSNSList = new ArrayList<>();
        SNSDisplay snsDisplay;

        // facebook
        snsDisplay = new SNSDisplay();
        // This type value later becomes the button's view tag, which lets the shared click
        // listener tell the SNS buttons apart, alongside the resource id set below.
        snsDisplay.setType(2);
        snsDisplay.setTitle(mContext.getString(R.string.main_ui_button_gamestart_facebook));
        snsDisplay.setIcon(R.drawable.icon_facebook);
        snsDisplay.setResourceId(R.id.slLoginFacebookLayout);
        vSNSList.add(snsDisplay);

        // google
        snsDisplay = new SNSDisplay();
        snsDisplay.setType(9);
        snsDisplay.setTitle(mContext.getString(R.string.main_ui_button_gamestart_google));
        snsDisplay.setIcon(R.drawable.icon_google);
        snsDisplay.setResourceId(R.id.slLoginGoogleLayout);
        vSNSList.add(snsDisplay);

        return vSNSList;
    }


    /**
     * The top height is 182 with the app-login button or 284 with the form. To that it adds 54 per
     * SNS row plus one more 54 for the guest row. With today's two entries it returns 182 + 162 =
     * 344 or 284 + 162 = 446. A list longer than three adds nothing.
     */
    public int getPortraitHeightLayoutSize() {
        int nSize = getSNSDisplayList().size();
        int nHeight;
        if (drawStoveAppLogin()) {
            nHeight = STOVE_APP_LOGIN_VIEW_PORTRAIT_HEIGHT;
        } else {
            nHeight = STOVE_LOGIN_VIEW_PORTRAIT_HEIGHT;
        }
        if (nSize == 0) {
            nHeight += 54;
        } else if (nSize == 1) {
            nHeight += 108;
        } else if (nSize == 2) {
            nHeight += 162;
        } else if (nSize == 3) {
            nHeight += 216;
        }
        return nHeight;
    }

    /**
     * The landscape height stays at the 288 base for any non-empty list, including today's two
     * entries. Only an empty list gives 199 + 35 = 234.
     */
    public int getLandscapeHeightLayoutSize() {
        int nHeight = BASE_LANDSCAPE_SCALE_HEIGHT;
        int nSize = getSNSDisplayList().size();
        if (nSize == 0) {
            nHeight = STOVE_LOGIN_VIEW_LANDSCAPE_HEIGHT + 35;
        }
        return nHeight;
    }

    /**
     * The choice goes through drawStoveAppLogin, so the result depends on both the input-account
     * flag and which packages are installed at call time.
     */
    public ScalableLayout getStoveLoginTopLayout(boolean isPortrait, View.OnClickListener onClickListener) {
        ScalableLayout vTopLayout;
        if (drawStoveAppLogin()) {
            vTopLayout = getStoveAppLoginLayout(isPortrait, onClickListener);
        } else {
            vTopLayout = getStoveLoginLayout(isPortrait, onClickListener);
        }

        return vTopLayout;
    }

    /**
     * Both bottom layouts attach the same listener to every SNS button and to the guest link, so
     * the listener must dispatch on view id or tag.
     */
    public ScalableLayout getStoveLoginBottomLayout(boolean isPortrait, View.OnClickListener onClickListener) {
        ScalableLayout vSnsLayout;
        if (isPortrait) {
            vSnsLayout = getSnsPortraitLayout(onClickListener);
        } else {
            vSnsLayout = getSnsLandscapeLayout(onClickListener);
        }
        return vSnsLayout;
    }

    /**
     * Views are created and styled once before the orientation split. Each branch then sets the
     * button background and places the same three views at its own design coordinates.
     */
    private ScalableLayout getStoveAppLoginLayout(boolean isPortrait, View.OnClickListener onClickListener) {
        float fWidth, fHeight, fX, fY, fTextSize;
        ScalableLayout slsLogin;

        ImageView ivStove = new ImageView(mContext);
        ivStove.setBackgroundResource(R.drawable.stove_120);

        TextView tvName = new TextView(mContext);
        tvName.setText(mContext.getString(R.string.main_ui_label_gamestart));
        tvName.setTextColor(Color.parseColor("#444444"));
        tvName.setIncludeFontPadding(false);
        tvName.setGravity(Gravity.CENTER);
        tvName.setSingleLine(true);
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, 22.f);

        final Button btnLogin = new Button(mContext);
        btnLogin.setId(R.id.stove_login_btnAppLogin);
        btnLogin.setText(R.string.login_ui_button_start_stove_app);
        btnLogin.setTextColor(Color.WHITE);
        btnLogin.setSingleLine(true);
        btnLogin.setMaxLines(1);
        btnLogin.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20.f);
        btnLogin.setPadding(20, 10, 20, 10);
        // Clicks reach the caller's listener, which can recognise this button by the
        // stove_login_btnAppLogin id set above.
        btnLogin.setOnClickListener(onClickListener);

        // In portrait the logo is centred by hand: 102 + 120 + 102 = 324, the portrait design
        // width.
        if (isPortrait) {
            // make layout
            fWidth = BASE_PORTRAIT_SCALE_WIDTH;
            fHeight = STOVE_APP_LOGIN_VIEW_PORTRAIT_HEIGHT;

            slsLogin = new ScalableLayout(mContext, fWidth, fHeight);

            // make button
            // STOVE 이미지
            fWidth = 120;
            fHeight = 27;
            fX = 102;
            fY = 30.f;
            if (ivStove != null) {
                slsLogin.addView(ivStove, fX, fY, fWidth, fHeight);
            }

            // 게임 시작 안내 텍스트
            fX = 27;
            // 324 - 2 * 27 = 270, so the text is inset 27 units on each side.
            fWidth = BASE_PORTRAIT_SCALE_WIDTH - (fX * 2);
            fHeight = 27;
            fY = 72.f;
            btnLogin.setBackgroundResource(R.drawable.login_btn_bg);
            // The size comes from ScalableLayoutUtils for a 270-unit width with 22 as the starting
            // size. It is logged and then applied through setScale_TextSize so it scales with the
            // layout.
            fTextSize = ScalableLayoutUtils.getCorrectTextSize(tvName, 270, 22.f);
            StoveLogger.i(TAG, "tvName getCorrectTextSize : " + fTextSize);
            if (tvName != null) {
                slsLogin.addView(tvName, fX, fY, fWidth, fHeight);
            }
            slsLogin.setScale_TextSize(tvName, fTextSize);

            // Stove App 계정으로 시작하기 버튼
            fHeight = 48;
            fY = 114;
            // The button text size is computed against 230 units, not the 270-unit button width,
            // which leaves room for the 20/10 px padding set earlier.
            fTextSize = ScalableLayoutUtils.getCorrectButtonSize(btnLogin, 230, 20.f);
            if (btnLogin != null) {
                slsLogin.addView(btnLogin, fX, fY, fWidth, fHeight);
            }
            slsLogin.setScale_TextSize(btnLogin, fTextSize);
        } else {
            // make layout
            fWidth = BASE_LANDSCAPE_SCALE_WIDTH;
            // Landscape uses the shorter 199 height, the same value getLandscapeHeightLayoutSize
            // uses when there are no SNS entries.
            fHeight = STOVE_LOGIN_VIEW_LANDSCAPE_HEIGHT;

            slsLogin = new ScalableLayout(mContext, fWidth, fHeight);

            // make button
            // STOVE 이미지
            fWidth = 120;
            fHeight = 26.4f;
            // The x position comes from getCenterPosition, given the 556 layout width and the 120
            // logo width. The button below is placed the same way with its own 270 width.
            fX = ScalableLayoutUtils.getCenterPosition(BASE_LANDSCAPE_SCALE_WIDTH, fWidth);
            fY = 26.f;
            if (ivStove != null) {
                slsLogin.addView(ivStove, fX, fY, fWidth, fHeight);
            }

            // 게임 시작 안내 텍스트
            fX = 30.f;
            fWidth = 496;
            fHeight = 27;
            fY = 67.f;
            // The background resource depends on orientation, so it is set inside each branch
            // rather than with the other button styling above.
            btnLogin.setBackgroundResource(R.drawable.btn_app_login);
            fTextSize = ScalableLayoutUtils.getCorrectTextSize(tvName, SNS_LANDSCAPE_ONE_BUTTON_SIZE, 22.f);
            StoveLogger.i(TAG, "tvName getCorrectTextSize : " + fTextSize);
            if (tvName != null) {
                slsLogin.addView(tvName, fX, fY, fWidth, fHeight);
            }
            slsLogin.setScale_TextSize(tvName, fTextSize);


            // Stove App 계정으로 시작하기 버튼
            fWidth = 270;
            fHeight = 50;
            fTextSize = ScalableLayoutUtils.getCorrectButtonSize(btnLogin, 230, 20.f);
            fX = ScalableLayoutUtils.getCenterPosition(BASE_LANDSCAPE_SCALE_WIDTH, fWidth);
            fY = 118;
            if (btnLogin != null) {
                slsLogin.addView(btnLogin, fX, fY, fWidth, fHeight);
            }
            slsLogin.setScale_TextSize(btnLogin, fTextSize);
        }

        return slsLogin;
    }

    /**
     * Builds the id/password form. Public, unlike the app-login builder, so a caller can request
     * the form directly and bypass drawStoveAppLogin. Views get fixed ids (stove_login_etAccount,
     * stove_login_etPassword, stove_login_btnLogin, stove_login_tvJoin, stove_login_tvFindPw) that
     * let the caller find them and route clicks.
     */
    public ScalableLayout getStoveLoginLayout(boolean isPortrait, View.OnClickListener onClickListener) {
        float fWidth, fHeight, fX, fY, fTextSize;
        ScalableLayout slsLogin;

        ImageView ivStoveLogo = new ImageView(mContext);
        ivStoveLogo.setBackgroundResource(R.drawable.stove_120);

        ImageView ivIcon = new ImageView(mContext);
        ivIcon.setBackgroundResource(R.drawable.ic_username_small);
        ivIcon.setScaleType(ImageView.ScaleType.FIT_XY);

        StoveEditText etId = new StoveEditText(mContext);
        // Resource 0 clears the default EditText background; the thin input_line views added below
        // draw the underline instead.
        etId.setBackgroundResource(0);
        etId.setHint(R.string.login_ui_input_hint_email_or_id);
        etId.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        etId.setTextColor(Color.BLACK);
        etId.setGravity(Gravity.CENTER_VERTICAL);
        etId.setSingleLine(true);
        etId.setMaxLines(1);
        etId.setIncludeFontPadding(false);
        etId.setId(R.id.stove_login_etAccount);
        // The email-address variation on a text class lets the keyboard offer email characters
        // while still accepting a plain id.
        etId.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        etId.setTypeAndCallback(4, null);

        View vInputLine = new View(mContext);
        vInputLine.setBackgroundResource(R.drawable.input_line);

        ImageView ivPassword = new ImageView(mContext);
        ivPassword.setBackgroundResource(R.drawable.ic_password_small);

        // Despite its variable name, this field gets the password hint and the
        // stove_login_etPassword id. Its type comes from setTypeAndCallback, not from
        // setInputType.
        StoveEditText etEmail = new StoveEditText(mContext);
        etEmail.setBackgroundResource(0);
        etEmail.setHint(R.string.login_ui_input_hint_password);
        etEmail.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        etEmail.setTextColor(Color.BLACK);
        etEmail.setGravity(Gravity.CENTER_VERTICAL);
        etEmail.setSingleLine(true);
        etEmail.setMaxLines(1);
        etEmail.setIncludeFontPadding(false);
        etEmail.setId(R.id.stove_login_etPassword);
        etEmail.setTypeAndCallback(1, null);

        // The join and find-password texts below share this listener with the login button, so one
        // handler serves all three by id.
        Button btnLogin = new Button(mContext);
        btnLogin.setText(R.string.login_ui_button_login);
        btnLogin.setTextColor(Color.WHITE);
        btnLogin.setSingleLine(true);
        btnLogin.setMaxLines(1);
        btnLogin.setBackgroundResource(R.drawable.login_btn_bg);
        btnLogin.setOnClickListener(onClickListener);
        btnLogin.setId(R.id.stove_login_btnLogin);

        TextView tvJoin = new TextView(mContext);
        tvJoin.setText(R.string.login_ui_button_join);
        tvJoin.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        tvJoin.setTextColor(StoveUtils.getColor(mContext, R.color.C_666666));
        tvJoin.setIncludeFontPadding(false);
        tvJoin.setSingleLine(true);
        tvJoin.setOnClickListener(onClickListener);
        tvJoin.setTextSize(TypedValue.COMPLEX_UNIT_PX, 15.f);
        tvJoin.setId(R.id.stove_login_tvJoin);

        View vDot = new View(mContext);
        vDot.setBackgroundResource(R.drawable.btn_dot);

        TextView tvFindPassword = new TextView(mContext);
        tvFindPassword.setText(R.string.findpassword_ui_label_title);
        tvFindPassword.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tvFindPassword.setTextColor(StoveUtils.getColor(mContext, R.color.C_666666));
        tvFindPassword.setIncludeFontPadding(false);
        tvFindPassword.setOnClickListener(onClickListener);
        tvFindPassword.setTextSize(TypedValue.COMPLEX_UNIT_PX, 15.f);
        tvFindPassword.setSingleLine(true);
        tvFindPassword.setId(R.id.stove_login_tvFindPw);

        if (isPortrait) {
            /* ////////////////// STOVE LOGIN VIEW  ///////////////////// */
            // make login parent view
            fWidth = BASE_PORTRAIT_SCALE_WIDTH;
            fHeight = STOVE_LOGIN_VIEW_PORTRAIT_HEIGHT;
            slsLogin = new ScalableLayout(mContext, fWidth, fHeight);

            // STOVE logo
            fWidth = 120;
            fHeight = 27;
            fX = 102;
            fY = 30.f;
            if (ivStoveLogo != null) {
                slsLogin.addView(ivStoveLogo, fX, fY, fWidth, fHeight);
            }

            // id tab
            fX = 29;
            fY = 89;
            fWidth = 23;
            fHeight = 23;
            if (ivIcon != null) {
                slsLogin.addView(ivIcon, fX, fY, fWidth, fHeight);
            }
            fX = 62;
            fY = 83;
            fWidth = 235;
            fHeight = 40;
            if (etId != null) {
                slsLogin.addView(etId, fX, fY, fWidth, fHeight);
            }
            slsLogin.setScale_TextSize(etId, 16);

            fX = 27;
            fY = 121;
            fWidth = 270;
            fHeight = 1;
            if (vInputLine != null) {
                slsLogin.addView(vInputLine, fX, fY, fWidth, fHeight);
            }

            // password
            fX = 29;
            fY = 137;
            fWidth = 23;
            fHeight = 23;
            if (ivPassword != null) {
                slsLogin.addView(ivPassword, fX, fY, fWidth, fHeight);
            }
            fX = 62;
            fY = 130;
            fWidth = 235;
            fHeight = 40;
            if (etEmail != null) {
                slsLogin.addView(etEmail, fX, fY, fWidth, fHeight);
            }
            slsLogin.setScale_TextSize(etEmail, 16);

            // A second line view is needed because a View can only be added to one parent once, so
            // vInputLine cannot be reused.
            View vInputLine2 = new View(mContext);
            vInputLine2.setBackgroundResource(R.drawable.input_line);
            fX = 27;
            fY = 167;
            fWidth = 270;
            fHeight = 1;
            if (vInputLine2 != null) {
                slsLogin.addView(vInputLine2, fX, fY, fWidth, fHeight);
            }

            // login button
            fX = 29;
            fY = 188;
            fWidth = 270;
            fHeight = 48;
            if (btnLogin != null) {
                slsLogin.addView(btnLogin, fX, fY, fWidth, fHeight);
            }
            slsLogin.setScale_TextSize(btnLogin, 20.f);

            // sign up button
            fX = 27;
            fY = 252;
            fWidth = 105;
            fHeight = 20;
            if (tvJoin != null) {
                slsLogin.addView(tvJoin, fX, fY, fWidth, fHeight);
            }
            slsLogin.setScale_TextSize(tvJoin, 15.f);

            fX = 146;
            fY = 259;
            fWidth = 3;
            fHeight = 3;
            if (vDot != null) {
                slsLogin.addView(vDot, fX, fY, fWidth, fHeight);
            }

            // Measured against its 130-unit slot starting at 15, unlike the join text, which
            // always uses a fixed 15.
            fTextSize = ScalableLayoutUtils.getCorrectTextSize(tvFindPassword, 130, 15.f);
            fX = 161;
            fY = 252;
            fWidth = 130;
            fHeight = 20;
            if (tvFindPassword != null) {
                slsLogin.addView(tvFindPassword, fX, fY, fWidth, fHeight);
            }
            slsLogin.setScale_TextSize(tvFindPassword, fTextSize);
        } else {
            /* ////////////////// STOVE LOGIN VIEW  ///////////////////// */
            // make login parent view
            fWidth = BASE_LANDSCAPE_SCALE_WIDTH;
            // The landscape form takes the full 288 base height, not the 199 used by the landscape
            // app-login layout.
            fHeight = BASE_LANDSCAPE_SCALE_HEIGHT;
            slsLogin = new ScalableLayout(mContext, fWidth, fHeight);

            // STOVE logo
            fWidth = 120;
            fHeight = 26.4f;
            fX = 218;
            fY = 26.f;
            if (ivStoveLogo != null) {
                slsLogin.addView(ivStoveLogo, fX, fY, fWidth, fHeight);
            }

            // id tab
            fX = 32.f;
            // The 5-unit offset lowers the 23-unit icon toward the middle of the 40-unit input
            // that starts at y 69.
            fY = 69.f + 5.f;
            fWidth = 23;
            fHeight = 23;
            if (ivIcon != null) {
                slsLogin.addView(ivIcon, fX, fY, fWidth, fHeight);
            }

            // 아이디 영역
            fY = 69.f;
            fWidth = 289;
            fHeight = 40;
            if (etId != null) {
                slsLogin.addView(etId, fX + 33, fY, fWidth, fHeight);
            }
            slsLogin.setScale_TextSize(etId, 16);

            fX = 30.f;
            fY = 102.f + 4.f;
            fWidth = 322;
            fHeight = 1;
            if (vInputLine != null) {
                slsLogin.addView(vInputLine, fX, fY, fWidth, fHeight);
            }

            // 패스워드 영역
            fX = 32;
            fY = 116 + 4.f;
            fWidth = 23;
            fHeight = 23;
            if (ivPassword != null) {
                slsLogin.addView(ivPassword, fX, fY, fWidth, fHeight);
            }
            fX = 65;
            fY = 110 + 4.f;
            fWidth = 289;
            fHeight = 40;
            if (etEmail != null) {
                slsLogin.addView(etEmail, fX, fY, fWidth, fHeight);
            }
            slsLogin.setScale_TextSize(etEmail, 16);

            View vInputLine2 = new View(mContext);
            vInputLine2.setBackgroundResource(R.drawable.input_line);
            fX = 30;
            fY = 150.f;
            fWidth = 322;
            fHeight = 1;
            if (vInputLine2 != null) {
                slsLogin.addView(vInputLine2, fX, fY, fWidth, fHeight);
            }

            // login button
            fWidth = 158;
            fHeight = 80;
            fX = 368;
            fY = 67 + 4.f;
            if (btnLogin != null) {
                slsLogin.addView(btnLogin, fX, fY, fWidth, fHeight);
            }
            slsLogin.setScale_TextSize(btnLogin, 20.f);

            // sign up, find pw button
            float fJoinLength = ScalableLayoutUtils.getTextViewWidth(mContext, tvJoin, BASE_LANDSCAPE_SCALE_WIDTH);
            tvJoin.setGravity(Gravity.CENTER);
            fX = 30f;
            fY = 159f + 4.f;
            fWidth = fJoinLength;
            fHeight = 20;
            if (tvJoin != null) {
                slsLogin.addView(tvJoin, fX, fY, fWidth, fHeight);
            }
            slsLogin.setScale_TextSize(tvJoin, 15.f);

            // The dot and the find-password text are placed from the measured join width, with
            // 7-unit gaps around the 3-unit dot. For example, a 60-unit join text puts the dot at
            // 31 + 60 + 7 = 98 and find-password at 98 + 3 + 7 = 108.
            fX = 31.f + fJoinLength + 7.f;
            fY = 170.f;
            fWidth = 3;
            fHeight = 3;
            if (vDot != null) {
                slsLogin.addView(vDot, fX, fY, fWidth, fHeight);
            }
            float fFindPwLength = ScalableLayoutUtils.getTextViewWidth(mContext, tvFindPassword, BASE_LANDSCAPE_SCALE_WIDTH);
            tvJoin.setGravity(Gravity.CENTER);
            fX = 31.f + fJoinLength + 7.f + 3 + 7.f;
            fY = 159.f + 4.f;
            // Ten extra units are added to the measured width, so the text has some slack in its
            // slot.
            fWidth = fFindPwLength + 10;
            fHeight = 20;
            if (tvFindPassword != null) {
                slsLogin.addView(tvFindPassword, fX, fY, fWidth, fHeight);
            }
            slsLogin.setScale_TextSize(tvFindPassword, 15.f);
        }
        return slsLogin;
    }

    /**
     * Stacks one 270 x 44 button per SNS entry at x 27, every 54 units, then centres the guest
     * link near the bottom. Entries are read through getSNSDisplayList on each access, so each
     * read rebuilds the list.
     */
    private ScalableLayout getSnsPortraitLayout(View.OnClickListener onClickListener) {
        float fX, fY, fWidth, fHeight, fTextSize;
        ScalableLayout loginScalableLayout;
        ScalableLayout snsScalableLayout;
        ImageView snsLogoImageView;
        TextView snsTextView;
        TextView guestTextView;

        // Default AppAuth Login
        int scale = getSNSDisplayList().size() * 54;
        // Each row is 54 units; 10 units are taken back for the gap after the last button, then 53
        // units are added for the guest link. With two entries the height is 108 - 10 + 53 = 151.
        scale = scale - 10 + 53;

        // login parents view
        loginScalableLayout = new ScalableLayout(mContext, BASE_PORTRAIT_SCALE_WIDTH, scale); // w = 324 ,h = 54*SNS_COUNT - 10 + 53

        // vertical position of the next SNS button
        float startY = 0;
        for ( int i = 0; i < getSNSDisplayList().size(); i++ ) {
            snsScalableLayout = new ScalableLayout(mContext, 270, 44);
            snsScalableLayout.setBackgroundResource(R.drawable.sns_login_bg);
            // sns image icon
            snsLogoImageView = new ImageView(mContext);
            snsLogoImageView.setBackgroundResource(getSNSDisplayList().get(i).getIcon());
            snsLogoImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            fX = 15;
            fY = 11;
            fWidth = 21;
            fHeight = 21;
            if (snsLogoImageView != null) {
                snsScalableLayout.addView(snsLogoImageView, fX, fY, fWidth, fHeight);
            }


            // SNS text view
            snsTextView = new TextView(mContext);
            snsTextView.setText(getSNSDisplayList().get(i).getTitle());
            snsTextView.setTextColor(Color.parseColor("#222222"));
            snsTextView.setIncludeFontPadding(false);
            snsTextView.setGravity(Gravity.CENTER);
            fTextSize = ScalableLayoutUtils.getCorrectTextSize(snsTextView, 170, 15.f);
            StoveLogger.i(TAG, "getCorrectTextSize : " + fTextSize);


            fX = 0f;
            fY = 0f;
            fWidth = 270f;
            // The text fills the whole 270 x 44 button, so the centred title overlaps the 21-unit
            // icon placed at x 15. getScaleHeight supplies the 44 set in the constructor.
            fHeight = snsScalableLayout.getScaleHeight();
            if (snsTextView != null) {
                snsScalableLayout.addView(snsTextView, fX, fY, fWidth, fHeight);
            }
            snsScalableLayout.setScale_TextSize(snsTextView, fTextSize);

            // The tag carries the SNS type and the id carries the layout resource id, so the click
            // listener receives the whole button rather than its icon or text.
            snsScalableLayout.setTag(getSNSDisplayList().get(i).getType());
            snsScalableLayout.setId(getSNSDisplayList().get(i).getResourceId());
            snsScalableLayout.setOnClickListener(onClickListener);
            if (snsScalableLayout != null) {
                loginScalableLayout.addView(snsScalableLayout, 27, startY, 270, 44);
            }
            startY += 54;
        }

        guestTextView = new TextView(mContext);
        guestTextView.setText(R.string.main_ui_button_guestlogin);
        guestTextView.setTextColor(Color.parseColor("#666666"));
        guestTextView.setSingleLine(true);
        guestTextView.setGravity(Gravity.CENTER);
        guestTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16);
        guestTextView.setOnClickListener(onClickListener);
        guestTextView.setId(R.id.stove_login_tvGuest);

        // The guest text is measured against a 556 reference width while sitting in a 324-wide
        // layout. Its slot gets 10 extra units and is centred by getCenterPosition.
        float fTextWidth = ScalableLayoutUtils.getTextViewWidth(mContext, guestTextView, 556);
        fX = ScalableLayoutUtils.getCenterPosition(BASE_PORTRAIT_SCALE_WIDTH, fTextWidth + 10);
        // The link is anchored to the bottom: 19 units tall with 20 units below. With two entries
        // it runs from y 151 - 39 = 112 to 131, 14 units below the last button, which ends at 98.
        fY = loginScalableLayout.getScaleHeight() - 19 - 20;
        fWidth = fTextWidth + 10;
        fHeight = 19;
        if (guestTextView != null) {
            loginScalableLayout.addView(guestTextView, fX, fY, fWidth, fHeight);
        }
        loginScalableLayout.setScale_TextSize(guestTextView, 16);

        return loginScalableLayout;
    }


    /**
     * The landscape bottom part is 556 x 85. SNS buttons share one row at y 0, and their width
     * depends on the count: 158 for three, 240 for two, 496 for one. The guest link goes at y 54
     * in every case.
     */
    private ScalableLayout getSnsLandscapeLayout(View.OnClickListener onClickListener) {
        float fX, fY, fWidth, fHeight, fTextSize;
        ScalableLayout loginScalableLayout;
        ScalableLayout snsScalableLayout;
        ImageView snsLogoImageView;
        TextView snsTextView;

        // login parents view
        loginScalableLayout = new ScalableLayout(mContext, BASE_LANDSCAPE_SCALE_WIDTH, 85); // w = 556 ,h = 85

        TextView guestTextView;

        ArrayList<SNSDisplay> vSNSList = getSNSDisplayList();

        if (vSNSList.size() == 3) {
            for ( int i = 0; i < vSNSList.size(); i++ ) {
                // Three buttons of 158 with 11-unit gaps start at x 30, 199 and 368. The last ends
                // at 526, leaving 30 units on each side.
                snsScalableLayout = new ScalableLayout(mContext, SNS_LANDSCAPE_THREE_BUTTON_SIZE, 44);
                snsScalableLayout.setBackgroundResource(R.drawable.sns_login_bg);

                // sns image icon
                snsLogoImageView = new ImageView(mContext);
                snsLogoImageView.setBackgroundResource(vSNSList.get(i).getIcon());
                fWidth = 21;
                fHeight = 21;
                fY = 11;
                fX = 15;
                if (snsLogoImageView != null) {
                    snsScalableLayout.addView(snsLogoImageView, fX, fY, fWidth, fHeight);
                }


                // SNS text view
                snsTextView = new TextView(mContext);
                snsTextView.setText(vSNSList.get(i).getTitle());
                snsTextView.setTextColor(Color.parseColor("#222222"));
                snsTextView.setSingleLine(true);
                snsTextView.setIncludeFontPadding(false);
                snsTextView.setGravity(Gravity.CENTER);
                fTextSize = ScalableLayoutUtils.getCorrectTextSize(snsTextView, 102, 15.f);
                StoveLogger.i(TAG, "getCorrectTextSize : " + fTextSize);
                // The title starts after the icon area, at x 41, and its 102-unit width ends at
                // 143, inside the 158-unit button.
                fX = 41f;
                fY = 0f;
                fWidth = 102f;
                fHeight = 44;
                if (snsTextView != null) {
                    snsScalableLayout.addView(snsTextView, fX, fY, fWidth, fHeight);
                }
                snsScalableLayout.setScale_TextSize(snsTextView, fTextSize);

                snsScalableLayout.setTag(vSNSList.get(i).getType());
                snsScalableLayout.setId(vSNSList.get(i).getResourceId());
                snsScalableLayout.setOnClickListener(onClickListener);
                // fY is not reset here. The row relies on fY = 0 from the text placement above, so
                // moving that assignment would shift the buttons down.
                fX = (SNS_LANDSCAPE_THREE_BUTTON_SIZE + 11) * i;
                fX += 30;
                if (snsScalableLayout != null) {
                    loginScalableLayout.addView(snsScalableLayout, fX, fY, SNS_LANDSCAPE_THREE_BUTTON_SIZE, 44);
                }
            }
        } else if (vSNSList.size() == 2) {
            for ( int i = 0; i < vSNSList.size(); i++ ) {
                snsScalableLayout = new ScalableLayout(mContext, SNS_LANDSCAPE_TWO_BUTTON_SIZE, 44);
                snsScalableLayout.setBackgroundResource(R.drawable.sns_login_bg);

                // sns image icon
                snsLogoImageView = new ImageView(mContext);
                snsLogoImageView.setBackgroundResource(vSNSList.get(i).getIcon());
                fWidth = 21;
                fHeight = 21;
                fY = 11;
                fX = 15;
                if (snsLogoImageView != null) {
                    snsScalableLayout.addView(snsLogoImageView, fX, fY, fWidth, fHeight);
                }


                // SNS text view
                snsTextView = new TextView(mContext);
                snsTextView.setText(vSNSList.get(i).getTitle());
                snsTextView.setTextColor(Color.parseColor("#222222"));
                snsTextView.setSingleLine(true);
                snsTextView.setIncludeFontPadding(false);
                snsTextView.setGravity(Gravity.CENTER);
                fTextSize = ScalableLayoutUtils.getCorrectTextSize(snsTextView, 194, 15.f);
                StoveLogger.i(TAG, "getCorrectTextSize : " + fTextSize);
                fX = 41f;
                fY = 0f;
                fWidth = 194f;
                fHeight = 44;
                if (snsTextView != null) {
                    snsScalableLayout.addView(snsTextView, fX, fY, fWidth, fHeight);
                }
                snsScalableLayout.setScale_TextSize(snsTextView, fTextSize);

                snsScalableLayout.setTag(vSNSList.get(i).getType());
                snsScalableLayout.setId(vSNSList.get(i).getResourceId());
                snsScalableLayout.setOnClickListener(onClickListener);
                // Two 240-unit buttons sit at x 30 and 30 + 251 = 281. The second ends at 521, 35
                // units short of the 556 width. This branch runs for today's two-entry list.
                fX = (SNS_LANDSCAPE_TWO_BUTTON_SIZE + 11) * i;
                fX += 30;
                if (snsScalableLayout != null) {
                    loginScalableLayout.addView(snsScalableLayout, fX, fY, SNS_LANDSCAPE_TWO_BUTTON_SIZE, 44);
                }
            }
        } else if (vSNSList.size() == 1) {

            // A single button spans 30..526, with a 431-unit title from x 41 and a fixed 15 text
            // size instead of a computed one.
            snsScalableLayout = new ScalableLayout(mContext, SNS_LANDSCAPE_ONE_BUTTON_SIZE, 44);
            snsScalableLayout.setBackgroundResource(R.drawable.sns_login_bg);

            // sns image icon
            snsLogoImageView = new ImageView(mContext);
            snsLogoImageView.setBackgroundResource(vSNSList.get(0).getIcon());
            fWidth = 21;
            fHeight = 21;
            fY = 11;
            fX = 15;
            if (snsLogoImageView != null) {
                snsScalableLayout.addView(snsLogoImageView, fX, fY, fWidth, fHeight);
            }


            // SNS text view
            snsTextView = new TextView(mContext);
            snsTextView.setText(vSNSList.get(0).getTitle());
            snsTextView.setTextColor(Color.parseColor("#222222"));
            snsTextView.setSingleLine(true);
            snsTextView.setIncludeFontPadding(false);
            snsTextView.setGravity(Gravity.CENTER);
            fX = 41f;
            fY = 0f;
            fWidth = 431f;
            fHeight = 44;
            if (snsTextView != null) {
                snsScalableLayout.addView(snsTextView, fX, fY, fWidth, fHeight);
            }
            snsScalableLayout.setScale_TextSize(snsTextView, 15);

            snsScalableLayout.setTag(vSNSList.get(0).getType());
            snsScalableLayout.setId(vSNSList.get(0).getResourceId());
            snsScalableLayout.setOnClickListener(onClickListener);
            fX = 30;
            if (snsScalableLayout != null) {
                loginScalableLayout.addView(snsScalableLayout, fX, 0, SNS_LANDSCAPE_ONE_BUTTON_SIZE, 44);
            }
        } else {
            // With no SNS entries the design height is reduced to 45; the guest link is still
            // added at y 54 below.
            loginScalableLayout.setScaleHeight(45);
        }

        guestTextView = new TextView(mContext);
        guestTextView.setText(R.string.main_ui_button_guestlogin);
        guestTextView.setTextColor(Color.parseColor("#666666"));
        guestTextView.setIncludeFontPadding(false);
        guestTextView.setSingleLine(true);
        guestTextView.setGravity(Gravity.CENTER);
        guestTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16);
        guestTextView.setId(R.id.stove_login_tvGuest);
        guestTextView.setOnClickListener(onClickListener);

        // This measurement uses the 556 landscape width, matching the layout's own width, and the
        // result is centred with 10 units of slack.
        float fTextWidth = ScalableLayoutUtils.getTextViewWidth(mContext, guestTextView, BASE_LANDSCAPE_SCALE_WIDTH);
        fX = ScalableLayoutUtils.getCenterPosition(BASE_LANDSCAPE_SCALE_WIDTH, fTextWidth + 10);
        fY = 54;
        fWidth = fTextWidth + 10;
        fHeight = 20;
        if (guestTextView != null) {
            loginScalableLayout.addView(guestTextView, fX, fY, fWidth, fHeight);
        }
        loginScalableLayout.setScale_TextSize(guestTextView, 16);

        return loginScalableLayout;
    }

    /**
     * Read by drawStoveAppLogin on every top-layout build and on every portrait height
     * calculation.
     */
    public boolean isUseInputAccount() {
        return mUseInputAccount;
    }

    public void setUseInputAccount(boolean useInputAccount) {
        mUseInputAccount = useInputAccount;
    }

    /**
     * A plain holder pairing an SNS type used as a view tag, a resolved title string, a drawable
     * id for the icon, and the view id for the button. It is non-static, so each instance keeps a
     * reference to the enclosing singleton.
     */
    class SNSDisplay {
        private int type;
        private String title;
        private int icon;
        private int resourceId;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getIcon() {
            return icon;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }

        public int getResourceId() {
            return resourceId;
        }

        public void setResourceId(int resource) {
            this.resourceId = resource;
        }
    }

}
