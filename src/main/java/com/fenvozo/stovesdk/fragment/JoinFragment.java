/*
 * Builds and runs an email sign-up screen: an email field, a password field, a repeat-password
 * field, an optional birthday row when isGDPRState reports true, and a confirm button that stays
 * disabled until every input reports itself checked. The screen is built either in code, sized and
 * laid out separately for landscape and portrait, or from the fragment_join XML, and it is rebuilt
 * from scratch on every configuration change. Pressing confirm posts the entered values to an
 * account-validation endpoint through a Volley queue owned by the fragment. Only when the server
 * says the account doesn't exist and may be created does requestJoin hand the sign-up to
 * SocialLoginPresenter. Results and cancellations go back to the caller through notifyLogin or
 * StoveNotifier, carrying the request id read from the launching intent.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.FbAccountInfo;
import com.fenvozo.stovesdkcore.models.LoginModel;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.presenter.SocialLoginPresenter;
import com.fenvozo.stovesdkcore.utils.JSONUtil;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveEditText;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JoinFragment extends StoveCoreFragment {
    /**
     * Serves as both the log tag and the Volley request tag, so onDestroyView can cancel exactly
     * the requests this fragment queued.
     */
    private final String TAG = JoinFragment.class.getSimpleName();

    /**
     * A new queue is created in every onCreateView and stopped in onDestroyView; the validation
     * request built in clickListener is added here.
     */
    private RequestQueue mQueue;

    private ImageButton mBtClose;
    private ImageButton btBack;
    private StoveEditText etId;
    private StoveEditText etPw;
    private StoveEditText etConfirmPw;
    private Button btConfirm;
    private TextView tvGuide;

    /**
     * Set through setIsMainLaunch before the view is built. When true, the back button is hidden
     * and a close button is shown. The existing-account dialog then reports back through
     * notifyLogin and finishes the activity instead of switching to LoginFragment.
     */
    private boolean isMainLaunch = false;
    /**
     * Read from the launching intent's palmple_requestid extra and passed along in every login or
     * cancel notification.
     */
    private String requestId;

    /**
     * Optional age string. When non-empty it is sent as user_info.age during validation and as the
     * age argument of requestJoin. An age extra on the intent replaces any value given earlier
     * through setmAge.
     */
    private String mAge;
    /**
     * When true, focusing an empty email field opens the presenter's credential picker instead of
     * the email list dialog. Email verification then compares the typed id against
     * mCredentialEmail instead of mEmailList.
     */
    private boolean isAuthCredential = false;
    /**
     * Holds the last non-empty email returned by the credential picker. The typed id must equal it
     * exactly, case included, for the join to be sent with email verify Y.
     */
    private String mCredentialEmail = "";
    private SocialLoginPresenter mPresenter;
    /**
     * Holds the emails from the message extra's email_list, plus one trailing entry appended
     * whenever the list is non-empty. The selection dialog treats that last index as the choice
     * that leaves the field untouched.
     */
    private List<String> mEmailList = new ArrayList<>();

    /**
     * Taken from StoveUtils.isGDPRState in onCreateView, before any layout is drawn. It decides
     * whether the birthday row exists and whether confirm requires mBirthDay.
     */
    private boolean isGDPR = false;
    /**
     * Selects the XML path over the code-built path. The XML path inflates in onCreateView and is
     * wired in onViewCreated through onInitView; the code-built path goes through layoutInit.
     */
    private boolean isXMLLayout = false;
    private LinearLayout mDataPickerView;
    private TextView tvDate;
    /**
     * Birthday as an eight-digit yyyyMMdd string, set only by dateSetListener; empty means no date
     * has been chosen. It keeps its value across a rebuild, even though the rebuilt date label
     * shows the placeholder again.
     */
    private String mBirthDay = "";

    public String getmAge() {
        return mAge;
    }

    public void setmAge(String mAge) {
        this.mAge = mAge;
    }

    /**
     * Terms bundles handed unchanged to the presenter's requestJoin.
     */
    private ArrayList<Bundle> mTermsList;

    public void setTermsList(ArrayList<Bundle> mTermsList) {
        this.mTermsList = mTermsList;
    }

    /**
     * Sizes the popup box relative to the screen. Landscape starts from 80% of the height and caps
     * the width at 1.8 times that: 1920x1080 gives h = 864, and since 1920 > 1555.2, w = 1555. A
     * narrower screen falls through to the ratio branch: 1024x768 gives h = 614, and 1024 is not
     * above 1105.2. Its display ratio of 1.333 is below 1.8, so scaleY = 0.7407 and scaleX = 0.7,
     * giving 716x568. Portrait uses 90% of the width, with a height 1.4 times that width: 1080
     * wide gives 972x1360.
     */
    private void setLayoutSize(RelativeLayout view, boolean isLandscape) {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        int w, h;
        if (isLandscape) {
            h = (int) (dm.heightPixels - dm.heightPixels * 0.2);
            if (dm.widthPixels > h * 1.8) {
                w = (int) (h * 1.8);
            } else {
                float layoutRatio = 1.8f;
                float displayRatio = (float) dm.widthPixels / dm.heightPixels;

                float scaleY;
                float scaleX;

                if (displayRatio > layoutRatio) {
                    scaleY = 0.7f;
                    scaleX = displayRatio / layoutRatio;
                } else {
                    scaleY = displayRatio / layoutRatio;
                    scaleX = 0.7f;
                }

                w = (int) (dm.widthPixels * scaleX);
                h = (int) (dm.heightPixels * scaleY);
            }
        } else {
            w = (int) (dm.widthPixels - dm.widthPixels * 0.1);
            h = (int) (w * 1.4);
        }

        // The centred FrameLayout params match how layoutInit places this container inside a
        // FrameLayout.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h, Gravity.CENTER);
        view.setLayoutParams(params);
    }

    /**
     * Builds the landscape popup in three parts: a background box, a 990 by 550 ScalableLayout
     * body holding the widgets at fixed design coordinates, and a second 990 by 550 layer carrying
     * the guide banner. It assigns the btBack, etId, etPw, etConfirmPw, btConfirm, tvDate and
     * tvGuide fields, which layoutInit then wires. The portrait builder does the same, except that
     * it does not create tvGuide.
     */
    private RelativeLayout drawLandscapeLayout() {
        RelativeLayout container = new RelativeLayout(getActivity());
        if (container != null) {
            setLayoutSize(container, true);
        }
        container.setBackgroundResource(R.drawable.popup_box);

        // Widget positions and sizes below are literals in this body's 990 by 550 frame. With the
        // birthday row present, the confirm button moves from y 355 down to 420, so related
        // numbers must change together.
        ScalableLayout body = new ScalableLayout(getActivity(), 990, 550);

        btBack = new ImageButton(getActivity());
        btBack.setBackgroundResource(R.drawable.btn_back);
        if (btBack != null) {
            body.addView(btBack, 25, 25, 70, 70);
        }

        ImageView image = new ImageView(getActivity());
        image.setBackgroundResource(R.drawable.stove_login);
        if (image != null) {
            body.addView(image, 132.5f, 180, 280, 70);
        }

        TextView text = new TextView(getActivity());
        text.setText(R.string.register_ui_label_main);
        text.setTextColor(StoveUtils.getColor(getActivity(), R.color.C_ff5000));
        text.setGravity(Gravity.CENTER);
        text.setIncludeFontPadding(false);

        if (text != null) {
            body.addView(text, 45, 270, 420, 140);
        }
        body.setScale_TextSize(text, 40);

        ImageView idImage = new ImageView(getActivity());
        idImage.setBackgroundResource(R.drawable.ic_username);
        if (idImage != null) {
            body.addView(idImage, 531, 65, 36, 36);
        }

        // The email field registers the shared editTextCallback, so its checked state feeds into
        // whether the confirm button is enabled.
        etId = new StoveEditText(getActivity());
        etId.setBackgroundResource(0);
        etId.setCompoundDrawablePadding(10);
        etId.setSingleLine(true);
        etId.setHint(R.string.register_ui_input_email);
        etId.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        etId.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        etId.setTextColor(Color.BLACK);
        etId.setPadding(20, 0, 0, 0);
        etId.setMaxLines(1);
        etId.setTypeAndCallback(0, editTextCallback);
        if (etId != null) {
            body.addView(etId, 570, 48, 353, 70);
        }
        body.setScale_TextSize(etId, 27);

        View idLine = new View(getActivity());
        idLine.setBackgroundResource(R.drawable.input_line);
        if (idLine != null) {
            body.addView(idLine, 520, 120, 400, 2.5f);
        }

        ImageView pwImage = new ImageView(getActivity());
        pwImage.setBackgroundResource(R.drawable.ic_password);
        if (pwImage != null) {
            body.addView(pwImage, 531, 157, 36, 36);
        }

        etPw = new StoveEditText(getActivity());
        etPw.setBackgroundResource(0);
        etPw.setSingleLine(true);
        etPw.setCompoundDrawablePadding(10);
        etPw.setHint(R.string.register_ui_input_password);
        etPw.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        etPw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etPw.setTransformationMethod(new PasswordTransformationMethod());
        etPw.setTextColor(Color.BLACK);
        etPw.setPadding(20, 0, 0, 0);
        etPw.setMaxLines(1);
        etPw.setPrivateImeOptions("defaultInputmode=english;");
        if (etPw != null) {
            body.addView(etPw, 570, 140, 353, 70);
        }
        body.setScale_TextSize(etPw, 27);

        View pwLine = new View(getActivity());
        pwLine.setBackgroundResource(R.drawable.input_line);
        if (pwLine != null) {
            body.addView(pwLine, 520, 213, 400, 2.5f);
        }

        ImageView rePwImage = new ImageView(getActivity());
        rePwImage.setBackgroundResource(R.drawable.ic_password_confirm);
        if (rePwImage != null) {
            body.addView(rePwImage, 531, 249, 36, 36);
        }

        etConfirmPw = new StoveEditText(getActivity());
        etConfirmPw.setBackgroundResource(0);
        etConfirmPw.setCompoundDrawablePadding(10);
        etConfirmPw.setHint(R.string.register_ui_input_passwordretype);
        etConfirmPw.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        etConfirmPw.setSingleLine(true);
        etConfirmPw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etConfirmPw.setTransformationMethod(new PasswordTransformationMethod());
        etConfirmPw.setTextColor(Color.BLACK);
        etConfirmPw.setMaxLines(1);
        etConfirmPw.setPadding(20, 0, 0, 0);
        etConfirmPw.setPrivateImeOptions("defaultInputmode=english;");
        // The two password fields are linked to each other in both directions and share
        // editTextCallback. etPw's link can only be set once etConfirmPw exists, which is why it
        // comes after the confirm field is created.
        etConfirmPw.setCallbackAndPassword(2, editTextCallback, etPw);
        etPw.setCallbackAndPassword(3, editTextCallback, etConfirmPw);
        if (etConfirmPw != null) {
            body.addView(etConfirmPw, 570, 232, 353, 70);
        }
        body.setScale_TextSize(etConfirmPw, 27);

        View rePwLine = new View(getActivity());
        rePwLine.setBackgroundResource(R.drawable.input_line);
        if (rePwLine != null) {
            body.addView(rePwLine, 520, 307, 400, 2.5f);
        }

        // Builds the birthday row, present only under GDPR: a label, a tappable date text that
        // opens the picker, an arrow and an underline. The confirm button is placed lower to make
        // room for it.
        if (isGDPR) {//GDPRの場合

            TextView tvBirthDay = new TextView(getActivity());//题目
            tvBirthDay.setText(R.string.join_fragment_brithday);
            tvBirthDay.setTextColor(Color.parseColor("#222222"));
            tvBirthDay.setGravity(Gravity.CENTER_VERTICAL);
            tvBirthDay.setIncludeFontPadding(false);
            if (tvBirthDay != null) {
                body.addView(tvBirthDay, 520, 320, 130, 70);
            }
            body.setScale_TextSize(tvBirthDay, 27);

            tvDate = new TextView(getActivity());//显示出生日期
            // This placeholder stays until a date is picked; dateSetListener then replaces it with
            // the chosen date in the same day/month/year order.
            tvDate.setText("DD/MM/YYYY");
            tvDate.setTextColor(Color.parseColor("#aaaaaa"));
            tvDate.setGravity(Gravity.CENTER);
            tvDate.setIncludeFontPadding(false);
            if (tvDate != null) {
                body.addView(tvDate, 650, 320, 240, 70);
            }
            body.setScale_TextSize(tvDate, 27);

            tvDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (JoinFragment.this != null) {
                        JoinFragment.this.ShowDataPickerDialog();
                    }
                }
            });

            ImageView idDateImage = new ImageView(getActivity());
            idDateImage.setBackgroundResource(R.drawable.ic_arrow_down);
            if (idDateImage != null) {
                body.addView(idDateImage, 890, 340, 30, 30);
            }

            View rePwDateLine = new View(getActivity());//出生日期 下划线
            rePwDateLine.setBackgroundResource(R.drawable.input_line);
            if (rePwDateLine != null) {
                body.addView(rePwDateLine, 650, 390, 270, 2.2f);
            }

            btConfirm = new Button(getActivity());
            btConfirm.setText(R.string.register_ui_button_confirm);
            btConfirm.setTextColor(Color.WHITE);
            btConfirm.setBackgroundColor(StoveUtils.getColor(getActivity(), R.color.C_ff4e0f));
            StoveUtils.setAlpha(btConfirm, 0.2f);
            // The button starts disabled and faded. editTextCallback enables it once all three
            // fields are checked, and layoutInit raises the alpha back to full after wiring.
            btConfirm.setEnabled(false);
            if (btConfirm != null) {
                body.addView(btConfirm, 520, 420, 400, 90);
            }
            body.setScale_TextSize(btConfirm, 35);

            if (body != null) {
                container.addView(body);
            }
        } else {////GDPRではないの場合
            btConfirm = new Button(getActivity());
            btConfirm.setText(R.string.register_ui_button_confirm);
            btConfirm.setTextColor(Color.WHITE);
            btConfirm.setBackgroundColor(StoveUtils.getColor(getActivity(), R.color.C_ff4e0f));
            StoveUtils.setAlpha(btConfirm, 0.2f);
            btConfirm.setEnabled(false);
            if (btConfirm != null) {
                body.addView(btConfirm, 520, 355, 400, 90);
            }
            body.setScale_TextSize(btConfirm, 35);

            if (body != null) {
                container.addView(body);
            }
        }
        // Adds a separate full-size layer after the body so the guide banner draws over the
        // inputs. The banner starts GONE and the focus listeners show it.
        ScalableLayout guideBody = new ScalableLayout(getActivity(), 990, 550);
        tvGuide = new TextView(getActivity());
        tvGuide.setPadding(45, 15, 45, 15);
        tvGuide.setBackgroundResource(R.drawable.layer_popup_bg_b90);
        tvGuide.setTextColor(Color.WHITE);
        tvGuide.setGravity(Gravity.CENTER);
        tvGuide.setVisibility(View.GONE);
        if (tvGuide != null) {
            guideBody.addView(tvGuide, 10, 10, 970, 100);
        }
        guideBody.setScale_TextSize(tvGuide, 27);

        if (guideBody != null) {
            container.addView(guideBody);
        }
        return container;
    }

    /**
     * Portrait counterpart of drawLandscapeLayout, built on a 500 by 700 body. It does not create
     * tvGuide; layoutInit adds the portrait guide layer itself after attaching this container.
     */
    private RelativeLayout drawPortraitLayout() {
        RelativeLayout container = new RelativeLayout(getActivity());
        if (container != null) {
            setLayoutSize(container, false);
        }
        container.setBackgroundResource(R.drawable.popup_box);
        ScalableLayout body = new ScalableLayout(getActivity(), 500, 700);

        btBack = new ImageButton(getActivity());
        btBack.setBackgroundResource(R.drawable.btn_back);
        if (btBack != null) {
            body.addView(btBack, 25, 25, 50, 50);
        }
        ImageView image = new ImageView(getActivity());
        image.setBackgroundResource(R.drawable.stove_login);
        if (image != null) {
            body.addView(image, 150, 55, 220, 55);
        }

        TextView text = new TextView(getActivity());
        text.setText(R.string.register_ui_label_main);
        text.setTextColor(StoveUtils.getColor(getActivity(), R.color.C_ff5000));
        text.setGravity(Gravity.CENTER);
        text.setIncludeFontPadding(false);

        if (text != null) {
            body.addView(text, 0, 120, 500, 120);
        }
        body.setScale_TextSize(text, 37);

        ImageView idImage = new ImageView(getActivity());
        idImage.setBackgroundResource(R.drawable.ic_username);
        if (idImage != null) {
            body.addView(idImage, 75, 270, 36, 36);
        }

        etId = new StoveEditText(getActivity());
        etId.setBackgroundResource(0);
        etId.setSingleLine(true);
        etId.setCompoundDrawablePadding(10);
        etId.setHint(R.string.register_ui_input_email);
        etId.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        etId.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        etId.setTextColor(Color.BLACK);
        etId.setPadding(20, 0, 0, 0);
        etId.setTypeAndCallback(0, editTextCallback);
        if (etId != null) {
            body.addView(etId, 115, 257, 315, 60);
        }
        body.setScale_TextSize(etId, 24);

        View idLine = new View(getActivity());
        idLine.setBackgroundResource(R.drawable.input_line);
        if (idLine != null) {
            body.addView(idLine, 65, 320, 370, 2);
        }

        ImageView pwImage = new ImageView(getActivity());
        pwImage.setBackgroundResource(R.drawable.ic_password);
        if (pwImage != null) {
            body.addView(pwImage, 77, 350, 36, 36);
        }

        etPw = new StoveEditText(getActivity());
        etPw.setBackgroundResource(0);
        etPw.setSingleLine(true);
        etPw.setCompoundDrawablePadding(10);
        etPw.setHint(R.string.register_ui_input_password);
        etPw.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        etPw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etPw.setTransformationMethod(new PasswordTransformationMethod());
        etPw.setTextColor(Color.BLACK);
        etPw.setPadding(20, 0, 0, 0);
        etPw.setPrivateImeOptions("defaultInputmode=english;");
        if (etPw != null) {
            body.addView(etPw, 115, 340, 315, 60);
        }
        body.setScale_TextSize(etPw, 24);

        View pwLine = new View(getActivity());
        pwLine.setBackgroundResource(R.drawable.input_line);
        if (pwLine != null) {
            body.addView(pwLine, 65, 400, 370, 2);
        }

        ImageView rePwImage = new ImageView(getActivity());
        rePwImage.setBackgroundResource(R.drawable.ic_password_confirm);
        if (rePwImage != null) {
            body.addView(rePwImage, 77, 430, 36, 36);
        }

        etConfirmPw = new StoveEditText(getActivity());
        etConfirmPw.setBackgroundResource(0);
        etConfirmPw.setSingleLine(true);
        etConfirmPw.setCompoundDrawablePadding(10);
        etConfirmPw.setHint(R.string.register_ui_input_passwordretype);
        etConfirmPw.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        etConfirmPw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etConfirmPw.setTransformationMethod(new PasswordTransformationMethod());
        etConfirmPw.setTextColor(Color.BLACK);
        etConfirmPw.setPadding(20, 0, 0, 0);
        etConfirmPw.setPrivateImeOptions("defaultInputmode=english;");
        etConfirmPw.setCallbackAndPassword(2, editTextCallback, etPw);
        etPw.setCallbackAndPassword(3, editTextCallback, etConfirmPw);
        if (etConfirmPw != null) {
            body.addView(etConfirmPw, 115, 420, 315, 60);
        }
        body.setScale_TextSize(etConfirmPw, 24);

        View rePwLine = new View(getActivity());
        rePwLine.setBackgroundResource(R.drawable.input_line);
        if (rePwLine != null) {
            body.addView(rePwLine, 65, 480, 370, 2.2f);
        }

        // Same birthday row as in landscape, scaled to the 500 by 700 frame. Without the row the
        // confirm button sits at y 525 instead of 580.
        if (isGDPR) {//GDPRの場合

            TextView tvBirthDay = new TextView(getActivity());//题目
            tvBirthDay.setText(R.string.join_fragment_brithday);
            tvBirthDay.setTextColor(Color.parseColor("#222222"));
            tvBirthDay.setGravity(Gravity.CENTER_VERTICAL);
            tvBirthDay.setIncludeFontPadding(false);
            if (tvBirthDay != null) {
                body.addView(tvBirthDay, 65, 500, 135, 60);
            }
            body.setScale_TextSize(tvBirthDay, 24);

            tvDate = new TextView(getActivity());//显示出生日期
            tvDate.setText("DD/MM/YYYY");
            tvDate.setTextColor(Color.parseColor("#aaaaaa"));
            tvDate.setGravity(Gravity.CENTER);
            tvDate.setIncludeFontPadding(false);
            if (tvDate != null) {
                body.addView(tvDate, 200, 500, 215, 60);
            }
            body.setScale_TextSize(tvDate, 24);

            tvDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (JoinFragment.this != null) {
                        JoinFragment.this.ShowDataPickerDialog();
                    }
                }
            });

            ImageView idDateImage = new ImageView(getActivity());
            idDateImage.setBackgroundResource(R.drawable.ic_arrow_down);
            if (idDateImage != null) {
                body.addView(idDateImage, 415, 520, 20, 20);
            }

            View rePwDateLine = new View(getActivity());//出生日期 下划线
            rePwDateLine.setBackgroundResource(R.drawable.input_line);
            if (rePwDateLine != null) {
                body.addView(rePwDateLine, 200, 560, 235, 2.2f);
            }

            btConfirm = new Button(getActivity());
            btConfirm.setText(R.string.register_ui_button_confirm);
            btConfirm.setTextColor(Color.WHITE);
            btConfirm.setBackgroundColor(StoveUtils.getColor(getActivity(), R.color.C_ff4e0f));
            StoveUtils.setAlpha(btConfirm, 0.2f);
            btConfirm.setEnabled(false);
            if (btConfirm != null) {
                body.addView(btConfirm, 65, 580, 370, 75);
            }
            body.setScale_TextSize(btConfirm, 30);

            if (body != null) {
                container.addView(body);
            }
        } else {////GDPRではないの場合

            btConfirm = new Button(getActivity());
            btConfirm.setText(R.string.register_ui_button_confirm);
            btConfirm.setTextColor(Color.WHITE);
            btConfirm.setBackgroundColor(StoveUtils.getColor(getActivity(), R.color.C_ff4e0f));
            StoveUtils.setAlpha(btConfirm, 0.2f);
            btConfirm.setEnabled(false);
            if (btConfirm != null) {
                body.addView(btConfirm, 65, 525, 370, 75);
            }
            body.setScale_TextSize(btConfirm, 30);

            if (body != null) {
                container.addView(body);
            }
        }

        return container;
    }

    /**
     * Hides the guide banner. It is posted with a 2000 ms delay each time a guide message is
     * shown.
     */
    private Runnable mGoneCallback = new Runnable() {
        @Override
        public void run() {
            tvGuide.setVisibility(View.GONE);
        }
    };

    /**
     * Builds the code-drawn screen into frameLayout and wires its behaviour. It is called from
     * onCreateView and again, after all children are cleared, from populateViewForOrientation on
     * each configuration change. Each call therefore creates fresh views and rebinds every
     * listener. Any open date picker is cancelled first, because it was opened from views that are
     * about to be replaced.
     */
    private void layoutInit(final FrameLayout frameLayout) {
        // Tapping anywhere outside the inputs closes the soft keyboard.
        frameLayout.setClickable(true);
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoveUtils.hideKeyboard(JoinFragment.this.getActivity(), v);
            }
        });
        if (mDatePickerDialog != null && mDatePickerDialog.isShowing()) {
            mDatePickerDialog.cancel();
        }
        // isNowLandscape picks the builder. The builder assigns the widget fields, and that has to
        // happen before the listener setup below dereferences them.
        if (isNowLandscape()) {
            RelativeLayout layout = drawLandscapeLayout();
            if (layout != null) {
                frameLayout.addView(layout);
            }
        } else {
            RelativeLayout layout = drawPortraitLayout();
            if (layout != null) {
                frameLayout.addView(layout);

            }

            // In portrait the guide layer is added to the frame itself, after the popup container,
            // so it draws above the container.
            ScalableLayout guideBody = new ScalableLayout(getActivity(), 500, 700);
            tvGuide = new TextView(getActivity());
            tvGuide.setPadding(45, 15, 45, 15);
            tvGuide.setBackgroundResource(R.drawable.layer_popup_bg_b90);
            tvGuide.setTextColor(Color.WHITE);
            tvGuide.setGravity(Gravity.CENTER);
            tvGuide.setVisibility(View.GONE);
            if (tvGuide != null) {
                guideBody.addView(tvGuide, 40, 150, 420, 150);
            }
            guideBody.setScale_TextSize(tvGuide, 17);

            if (guideBody != null) {
                frameLayout.addView(guideBody);
            }
        }
        // When the email field gains focus, the email hint shows for two seconds. If the field is
        // also empty, the listener offers a prefill: the credential picker when isAuthCredential
        // is set, otherwise a chooser over mEmailList when it has entries. A picked credential
        // email is written into the field even when it is empty, but only a non-empty one is
        // stored in mCredentialEmail.
        etId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, boolean hasFocus) {

                if (hasFocus) {
                    tvGuide.setText(R.string.settingswitchregular_ui_layer_email);
                    tvGuide.setVisibility(View.VISIBLE);
                    tvGuide.postDelayed(mGoneCallback, 2000L);
                }

                if (hasFocus && TextUtils.isEmpty(etId.getText().toString()) && isAuthCredential) {
                    mPresenter.startAuthCrediential(new SocialLoginPresenter.OnCredentialListener() {
                        @Override
                        public void OnResult(String email) {
                            if (!TextUtils.isEmpty(email)) {
                                JoinFragment.this.mCredentialEmail = email;
                            }
                            etId.setText(email);
                            etId.requestFocus();
                        }
                    });
                } else if (hasFocus && TextUtils.isEmpty(etId.getText().toString()) && mEmailList.size() > 0) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Email Selecte")
                            .setItems(mEmailList.toArray(new CharSequence[mEmailList.size()]), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // the last item is the manual-entry option
                                    if (which != (mEmailList.size() - 1)) {
                                        etId.setText(mEmailList.get(which));
                                    }
                                }
                            })
                            .show();
                }
            }
        });
        // Focus is requested only after the listener is installed, so any focus gained here goes
        // through the listener.
        etId.requestFocus();
        // Runs both when the field gains focus and when it loses it. If both password fields are
        // already checked, the banner is hidden at once. Otherwise the password hint is shown, and
        // any pending hide is removed first so the two-second timer starts over.
        etPw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (etPw.isChecked() && etConfirmPw.isChecked()) {
                    tvGuide.setVisibility(View.GONE);
                } else {
                    tvGuide.removeCallbacks(mGoneCallback);
                    tvGuide.setText(R.string.settingswitchregular_ui_layer_password);
                    tvGuide.setVisibility(View.VISIBLE);
                    tvGuide.postDelayed(mGoneCallback, 2000L);
                }
            }
        });

        etConfirmPw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (etPw.isChecked() && etConfirmPw.isChecked()) {
                    tvGuide.setVisibility(View.GONE);
                } else {
                    tvGuide.removeCallbacks(mGoneCallback);
                    tvGuide.setText(R.string.settingswitchregular_ui_layer_password);
                    tvGuide.setVisibility(View.VISIBLE);
                    tvGuide.postDelayed(mGoneCallback, 2000L);
                }
            }
        });

        // Confirm, back and close all share one StoveSingleClickListener, which tells them apart
        // by comparing view references.
        btConfirm.setOnClickListener(clickListener);
        // The button is now at full opacity but still disabled; the enabled flag, not the alpha,
        // blocks taps until editTextCallback enables it.
        StoveUtils.setAlpha(btConfirm, 1.0f);

        btBack.setOnClickListener(clickListener);

        // When launched as the main entry point, a close button at the top right of the frame
        // replaces back. Close reports a cancellation instead of navigating back.
        if (isMainLaunch) {
            FrameLayout.LayoutParams lp1= new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
            lp1.gravity = Gravity.RIGHT | Gravity.TOP;
            lp1.rightMargin = getResources().getDimensionPixelSize(R.dimen.dimen_close_margin);

            mBtClose = new ImageButton(getActivity());
            mBtClose.setImageResource(R.drawable.close_m);
            mBtClose.setLayoutParams(lp1);
            mBtClose.setBackgroundColor(Color.TRANSPARENT);
            mBtClose.setOnClickListener(clickListener);
            if (mBtClose != null) {
                frameLayout.addView(mBtClose, lp1);
            }

            if (btBack != null) {
                btBack.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads the launch parameters, creates the request queue and the presenter, then builds the
     * view. isGDPR and the credential and email-list settings must be in place before layoutInit
     * runs, because both the drawing and the focus listeners read them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        mQueue = Volley.newRequestQueue(getActivity());
        mPresenter = new SocialLoginPresenter(getActivity());
        if (getActivity().getIntent() != null) {
            requestId = getActivity().getIntent().getStringExtra("palmple_requestid");
            StoveLogger.i(TAG, requestId);

            // The palmple_message extra is a JSON string. enable_auth_credentials is honoured only
            // on Jelly Bean and later, and email_list fills mEmailList.
            String strMessage = getActivity().getIntent().getStringExtra("palmple_message");
            if (!TextUtils.isEmpty(strMessage)) {
                try {
                    JSONObject obj = new JSONObject(strMessage);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && obj.has("enable_auth_credentials")) {
                        isAuthCredential = obj.optBoolean("enable_auth_credentials", false);
                    }

                    // If email_list is missing, emailArray is null and the loop throws. The catch
                    // absorbs the exception, so mEmailList stays empty and isAuthCredential keeps
                    // the value already read.
                    JSONArray emailArray = obj.optJSONArray("email_list");
                    for (int i = 0; i < emailArray.length(); i++) {
                        mEmailList.add(emailArray.get(i).toString());
                    }

                    // The trailing entry is appended only when real emails were added, so the
                    // chooser's last index is always that entry.
                    if (mEmailList.size() > 0) {
                        mEmailList.add("직접 입력");
                    }
                } catch (Exception ignore) {
                }
            }
        }
        // A fragment argument overrides whatever the intent message said about credentials.
        if (getArguments() != null) {
            if (getArguments().containsKey("enable_auth_credentials")) {
                isAuthCredential = getArguments().getBoolean("enable_auth_credentials");
            }
        }


        if (getActivity().getIntent().getStringExtra("age") != null) {
            mAge = getActivity().getIntent().getStringExtra("age");
        }

        isGDPR = StoveUtils.isGDPRState(getActivity());

        View layout = null;

        // The XML path only inflates here; its views are looked up and wired later, in
        // onViewCreated through onInitView.
        if (isXMLLayout) {
            layout = inflater.inflate(R.layout.fragment_join, container, false);
        } else {
            FrameLayout frameLayout = new FrameLayout(getActivity());
            layout = frameLayout;
            if (frameLayout != null) {
                this.layoutInit(frameLayout);
            }
        }
        return layout;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mPresenter.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Cancels pending validation requests by tag and stops the queue. onCreateView makes a new
     * queue if the view is created again.
     */
    @Override
    public void onDestroyView() {
        mQueue.cancelAll(TAG);
        mQueue.stop();
        super.onDestroyView();
    }

    /**
     * Shows a non-cancellable dialog for an email that already has an account. On a main launch,
     * the login choice reports error 10124 to the caller and finishes. Otherwise it swaps in a
     * LoginFragment with the email prefilled and an empty password. The other choice clears all
     * three fields and returns focus to the email field.
     */
    private void responseAleadyExistMember() {
        AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
        ad.setMessage(R.string.register_alert_error_emailexist);
        ad.setCancelable(false);
        ad.setPositiveButton(R.string.register_alert_error_emailexist_button_login, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isMainLaunch) {
                    notifyLogin(getContext(), false, requestId,
                            10124, getString(R.string.register_alert_error_emailexist), null);
                    finish();
                } else {
                    LoginFragment fragment = new LoginFragment();
                    if (fragment != null) {
                        fragment.setIdPasswd(etId.getText().toString(), "");
                    }
                    replaceFragment(R.id.palmple_container, fragment, JoinFragment.class.getName());
                }
            }
        }).setNegativeButton(R.string.register_alert_error_emailexist_button_anotheremail, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                etId.setText("");
                etPw.setText("");
                etConfirmPw.setText("");
                etId.requestFocus();
            }
        });

        ad.show();
    }

    /**
     * Generic network-error dialog, used for Volley failures, for responses that cannot be read,
     * and for exceptions while building the request.
     */
    private void responseJoinError() {
        AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
        ad.setTitle(R.string.common_ui_label_networktitle);
        ad.setMessage(R.string.common_ui_label_networkcontents);
        ad.setCancelable(false);
        ad.setPositiveButton(R.string.register_ui_button_confirm, null);
        ad.show();
    }

    /**
     * XML-layout counterpart of layoutInit. It looks up and configures the inflated views through
     * initLayout, then installs the same focus and click listeners. Unlike the code-built path, it
     * expects a btClose view in the layout and shows or hides it according to isMainLaunch.
     * Finally it brings the guide banner to the front so it draws over the inputs.
     */
    private void onInitView(final View view) {
        view.setClickable(true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoveUtils.hideKeyboard(JoinFragment.this.getActivity(), v);
            }
        });
        // An open date picker is cancelled before the views are bound again; initLayout runs in
        // both branches.
        if (mDatePickerDialog != null && mDatePickerDialog.isShowing()) {
            mDatePickerDialog.cancel();

            if (this != null) {
                initLayout(view);
            }
        } else {
            initLayout(view);
        }
        etId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, boolean hasFocus) {

                if (hasFocus) {
                    tvGuide.setText(R.string.settingswitchregular_ui_layer_email);
                    tvGuide.setVisibility(View.VISIBLE);
                    tvGuide.postDelayed(mGoneCallback, 2000L);
                }

                if (hasFocus && TextUtils.isEmpty(etId.getText().toString()) && isAuthCredential) {
                    mPresenter.startAuthCrediential(new SocialLoginPresenter.OnCredentialListener() {
                        @Override
                        public void OnResult(String email) {
                            if (!TextUtils.isEmpty(email)) {
                                JoinFragment.this.mCredentialEmail = email;
                            }
                            etId.setText(email);
                            etId.requestFocus();
                        }
                    });
                } else if (hasFocus && TextUtils.isEmpty(etId.getText().toString()) && mEmailList.size() > 0) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Email Selecte")
                            .setItems(mEmailList.toArray(new CharSequence[mEmailList.size()]), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // the last item is the manual-entry option
                                    if (which != (mEmailList.size() - 1)) {
                                        etId.setText(mEmailList.get(which));
                                    }
                                }
                            })
                            .show();
                }
            }
        });
        etId.requestFocus();
        etPw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (etPw.isChecked() && etConfirmPw.isChecked()) {
                    tvGuide.setVisibility(View.GONE);
                } else {
                    tvGuide.removeCallbacks(mGoneCallback);
                    tvGuide.setText(R.string.settingswitchregular_ui_layer_password);
                    tvGuide.setVisibility(View.VISIBLE);
                    tvGuide.postDelayed(mGoneCallback, 2000L);
                }
            }
        });

        etConfirmPw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (etPw.isChecked() && etConfirmPw.isChecked()) {
                    tvGuide.setVisibility(View.GONE);
                } else {
                    tvGuide.removeCallbacks(mGoneCallback);
                    tvGuide.setText(R.string.settingswitchregular_ui_layer_password);
                    tvGuide.setVisibility(View.VISIBLE);
                    tvGuide.postDelayed(mGoneCallback, 2000L);
                }
            }
        });

        btConfirm.setOnClickListener(clickListener);
        StoveUtils.setAlpha(btConfirm, 1.0f);

        btBack.setOnClickListener(clickListener);
        mBtClose.setOnClickListener(clickListener);
        if (isMainLaunch) {
            mBtClose.setVisibility(View.VISIBLE);
            btBack.setVisibility(View.GONE);
        } else {
            mBtClose.setVisibility(View.GONE);
        }
        tvGuide.bringToFront();
        tvGuide.invalidate();
    }

    /**
     * Finds the XML views by id and applies the same input settings as the code-built builders.
     * That includes the two-way link between the password fields and the disabled, faded confirm
     * button. The birthday row is hidden when isGDPR is false. tvGuide, tvDate and mBtClose are
     * only looked up here, so they keep their XML styling.
     */
    private void initLayout(final View v) {

        btBack = (ImageButton) v.findViewById(R.id.btBack);
        etId = (StoveEditText) v.findViewById(R.id.etId);
        etId.setBackgroundResource(0);
        etId.setCompoundDrawablePadding(10);
        etId.setSingleLine(true);
        etId.setHint(R.string.register_ui_input_email);
        etId.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        etId.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        etId.setTextColor(Color.BLACK);
        etId.setPadding(20, 0, 0, 0);
        etId.setMaxLines(1);
        etId.setTypeAndCallback(0, editTextCallback);

        etPw = (StoveEditText) v.findViewById(R.id.etPw);
        etPw.setBackgroundResource(0);
        etPw.setSingleLine(true);
        etPw.setCompoundDrawablePadding(10);
        etPw.setHint(R.string.register_ui_input_password);
        etPw.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        etPw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etPw.setTransformationMethod(new PasswordTransformationMethod());
        etPw.setTextColor(Color.BLACK);
        etPw.setPadding(20, 0, 0, 0);
        etPw.setMaxLines(1);
        etPw.setPrivateImeOptions("defaultInputmode=english;");

        etConfirmPw = (StoveEditText) v.findViewById(R.id.etConfirmPw);
        etConfirmPw.setBackgroundResource(0);
        etConfirmPw.setCompoundDrawablePadding(10);
        etConfirmPw.setHint(R.string.register_ui_input_passwordretype);
        etConfirmPw.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        etConfirmPw.setSingleLine(true);
        etConfirmPw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etConfirmPw.setTransformationMethod(new PasswordTransformationMethod());
        etConfirmPw.setTextColor(Color.BLACK);
        etConfirmPw.setMaxLines(1);
        etConfirmPw.setPadding(20, 0, 0, 0);
        etConfirmPw.setPrivateImeOptions("defaultInputmode=english;");
        etConfirmPw.setCallbackAndPassword(2, editTextCallback, etPw);
        etPw.setCallbackAndPassword(3, editTextCallback, etConfirmPw);

        btConfirm = (Button) v.findViewById(R.id.btConfirm);
        btConfirm.setText(R.string.register_ui_button_confirm);
        btConfirm.setTextColor(Color.WHITE);
        btConfirm.setBackgroundColor(StoveUtils.getColor(getActivity(), R.color.C_ff4e0f));
        StoveUtils.setAlpha(btConfirm, 0.2f);
        btConfirm.setEnabled(false);

        mDataPickerView = (LinearLayout) v.findViewById(R.id.liPickerDate);
        mDataPickerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (JoinFragment.this != null) {
                    JoinFragment.this.ShowDataPickerDialog();
                }
            }
        });
        if(!isGDPR)mDataPickerView.setVisibility(View.GONE);

        tvGuide = (TextView) v.findViewById(R.id.tvGuide);
        tvDate = (TextView) v.findViewById(R.id.tvDate);
        mBtClose = (ImageButton) v.findViewById(R.id.btClose);
    }

    /**
     * Only the XML path needs wiring here; the code-built path was already wired inside
     * onCreateView.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        if (this != null) {
            super.onViewCreated(view, savedInstanceState);
        }
        if (isXMLLayout) {
            if (this != null) {
                this.onInitView(view);
            }
        }
    }

    /**
     * Rebuilds the whole screen for the new configuration. The XML path clears the root and
     * inflates into it again. The code path clears the FrameLayout and reruns layoutInit, which
     * chooses the builder for the current orientation. Either way new input views are created, so
     * text typed before the change does not carry over.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (this != null) {
            super.onConfigurationChanged(newConfig);
        }

        if (isXMLLayout) {
            ViewGroup gup = (ViewGroup) getView();
            gup.removeAllViewsInLayout();
            // With attachToRoot true, inflate returns gup itself, so onInitView looks up ids under
            // the whole root.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_join, gup, true);
            if (this != null) {
                this.onInitView(view);
            }
        } else {
            FrameLayout frameLayout = (FrameLayout) getView();
            if (this != null) {
                this.populateViewForOrientation(frameLayout);
            }
        }
    }

    private void populateViewForOrientation(FrameLayout frameLayout) {
        frameLayout.removeAllViewsInLayout();
        if (this != null) {
            this.layoutInit(frameLayout);
        }
    }

    /**
     * Closes the soft keyboard and removes any progress bar still showing, such as one left by a
     * request still in flight when the fragment goes away.
     */
    @Override
    public void onDestroy() {
        StoveUtils.hideKeyboard(getActivity(), etId);

        StoveProgress.destroyProgressBar();

        super.onDestroy();
    }

    /**
     * layoutInit and onInitView read this flag only while building, so it must be set before the
     * view is created.
     */
    public void setIsMainLaunch(boolean bool) {
        isMainLaunch = bool;
    }

    /**
     * Single handler for confirm, back and close. Confirm first checks the account with the server
     * and only then calls requestJoin. Back defers to the activity. Close reports cancellation
     * code 39003 and finishes the activity.
     */
    private StoveSingleClickListener clickListener = new StoveSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v == btConfirm) {

                // Under GDPR, tapping confirm does nothing until a birthday has been picked, and
                // the tap gives no feedback.
                if (isGDPR && TextUtils.isEmpty(mBirthDay)) return;

                // Every outcome removes this progress bar again: the response listener, the error
                // listener and the outer catch.
                StoveProgress.createProgressBar(getActivity(), false);

                // Validation payload: the market game id, the typed email as member id, the
                // password, join type 1 and device info. A user_info bundle repeats the email as
                // email and as account id. Age and birth are added only when they are set.
                Bundle join = new Bundle();
                join.putString("market_game_id", OnlineSetting.getInstance().getMarketGameId());
                join.putString("member_id", etId.getText().toString());
                join.putString("password", etPw.getText().toString());
                join.putInt("join_type", 1);
                join.putBundle("device_info", StoveUtils.getBundleDeviceInfo(getActivity()));

                Bundle user_info = new Bundle();
                user_info.putString("email", etId.getText().toString());
                user_info.putString("account_id", etId.getText().toString());

                if (!TextUtils.isEmpty(mAge)) {
                    user_info.putString("age", mAge);
                }
                join.putBundle("user_info", user_info);

                if (!TextUtils.isEmpty(mBirthDay)) {
                    join.putString("birth", mBirthDay);
                }

                try {
                    JsonObjectRequest request = StoveUtils.newStoveRequest(getActivity(), Request.Method.POST,
                            StoveURL.STOVE_SERVER_API_AUTH_VALID_ACCOUNT, JSONUtil.getBundleToJson(join), new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    StoveProgress.destroyProgressBar();
                                    try {
                                        int returnCode = response.getInt("return_code");

                                        // Return code 0 means the check ran. If account_exist is
                                        // Y, or account_create_possible is anything but Y, the
                                        // existing-account dialog is shown; only the remaining
                                        // case goes on to requestJoin. Code 10124 also means an
                                        // existing account, and any other code shows the server's
                                        // return_message.
                                        if (returnCode == 0) {
                                            //Login: Login에 이메일이 존재하는지
                                            String accountExist = response.getString("account_exist");
                                            if ("Y".equals(accountExist)) {
                                                responseAleadyExistMember();
                                            } else {
                                                String accountCreatePossible = response.getString("account_create_possible");
                                                if ("Y".equals(accountCreatePossible)) {
                                                    String id = etId.getText().toString();

                                                    Bundle bundle = new Bundle();
                                                    bundle.putInt("uiID", 25);
                                                    bundle.putString("stove_request_id", requestId);
                                                    bundle.putString("stove_member_id", id);
                                                    bundle.putString("stove_password", etPw.getText().toString());
                                                    bundle.putInt("stove_join_type", 1);
                                                    bundle.putInt("stove_term_type", 1);

                                                    String emailVerify;

                                                    if (!isAuthCredential) {
                                                        boolean isRegistered = false;
                                                        for (String registeredEmail : mEmailList) {
                                                            if (id.equalsIgnoreCase(registeredEmail)) {
                                                                isRegistered = true;
                                                                break;
                                                            }
                                                        }

                                                        bundle.putString("stove_email_verify", isRegistered ? "Y" : "N");
                                                        emailVerify = isRegistered ? "Y" : "N";
                                                    } else {
                                                        bundle.putString("stove_email_verify", id.equals(mCredentialEmail) ? "Y" : "N");
                                                        emailVerify = id.equals(mCredentialEmail) ? "Y" : "N";
                                                    }
                                                    requestJoin(emailVerify);
                                                } else {
                                                    //Login에 존재한다면 계정 생성이 불가하므로
                                                    responseAleadyExistMember();
                                                }
                                            }
                                        } else if (returnCode == 10124) {
                                            responseAleadyExistMember();
                                        } else {
                                            AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
                                            ad.setMessage(response.getString("return_message"));
                                            ad.setCancelable(false);
                                            ad.setPositiveButton(R.string.register_ui_button_confirm, null);
                                            ad.show();
                                        }
                                    } catch (Exception e) {
                                        responseJoinError();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            StoveProgress.destroyProgressBar();
                            responseJoinError();
                        }
                    });
                    // Tagged so that onDestroyView's cancelAll(TAG) drops the request if the view
                    // goes away first.
                    request.setTag(TAG);
                    mQueue.add(request);
                } catch (Exception e) {
                    StoveProgress.destroyProgressBar();
                    responseJoinError();
                }
            } else if (v == btBack) {
                // Back is left to the activity's own back handling.
                getActivity().onBackPressed();

            } else if (v == mBtClose) {
                // Closing counts as a cancelled task and ends the activity, the same outcome as
                // this fragment's onBackPressed.
                StoveNotifier.notifyLogin(new LoginModel(requestId, 39003, "Task canceled"));
                getActivity().finish();
            }
        }
    };

    /**
     * Called by the StoveEditText fields whenever their checked state is evaluated. It hides the
     * password hint once both password fields pass. It enables confirm only when all three fields
     * pass, and disables it again as soon as any one of them fails.
     */
    private StoveEditText.StoveEditTextCallback editTextCallback = new StoveEditText.StoveEditTextCallback() {
        @Override
        public void onChecked() {
            if (etPw.isChecked() && etConfirmPw.isChecked()) {
                tvGuide.setVisibility(View.GONE);
            }

            if (etId.isChecked() && etPw.isChecked() && etConfirmPw.isChecked()) {
                btConfirm.setEnabled(true);
            } else {
                btConfirm.setEnabled(false);
            }
        }
    };

    /**
     * Sends the actual sign-up through the presenter once validation has passed. The typed email
     * fills the member id and two further string arguments, and a missing age or birthday becomes
     * an empty string. The Facebook account info comes from the fragment arguments, so
     * getArguments must not be null here.
     */
    private void requestJoin(String emailVerify) {
        String memberId = etId.getText().toString();
        String passwd = etPw.getText().toString();
        String age = TextUtils.isEmpty(mAge) ? "" : mAge;
        ArrayList<FbAccountInfo> fbAccountList = getArguments().getParcelableArrayList("stove_fb_account_info");
        String birthday = TextUtils.isEmpty(mBirthDay)? "" : mBirthDay;
        mPresenter.requestJoin(memberId, passwd, 1, memberId, memberId, birthday,
                age, 0, emailVerify, mTermsList, fbAccountList, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        StoveProgress.destroyProgressBar();
                        // optString and optInt fall back to an empty string and 0, so a response
                        // without return_code takes the success branch.
                        String returnMessage = response.optString("return_message");
                        int returnCode = response.optInt("return_code");

                        if (returnCode == 0) {
                            JSONObject jsonAccInfo = response.optJSONObject("account_info");
                            AccountInfo accountInfo = null;
                            if (jsonAccInfo != null) {
                                accountInfo = StoveGson.gson.fromJson(jsonAccInfo.toString(), AccountInfo.class);
                                // expires_in must parse as a decimal long; Long.parseLong throws
                                // on the empty string that optString returns when the key is
                                // absent.
                                long expireTime = Long.parseLong(response.optString("expires_in"));
                                // Account info and tokens are saved only when account_info is
                                // present; accountInfo otherwise stays null for the notification
                                // below.
                                mPresenter.saveLoginInfo(accountInfo, expireTime,
                                        response.optString("access_token"), response.optString("refresh_token"));
                            }
                            // notifyLogin runs only when checkNotice returns false.
                            if (!checkNotice(returnMessage, response)) {
                                notifyLogin(JoinFragment.this.getActivity(), requestId, returnCode, returnMessage, accountInfo);
                            }
                        } else if (returnCode == 10124) {
                            AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
                            ad.setMessage(R.string.register_alert_error_emailexist);
                            ad.setCancelable(false);
                            ad.setPositiveButton(R.string.register_alert_error_emailexist_button_login, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The Facebook account list is read again from the arguments
                                    // at click time, not captured from the outer call.
                                    ArrayList<FbAccountInfo> fbAccountList = getArguments().getParcelableArrayList("stove_fb_account_info");
                                    mPresenter.requestLogin(requestId, memberId, passwd, 1, fbAccountList);
                                    dialog.dismiss();
                                }
                            }).setNegativeButton(R.string.register_alert_error_emailexist_button_anotheremail, null);
                            ad.show();
                        } else {
                            // Any other code shows the server's message in a dialog that can only
                            // be dismissed.
                            AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
                            ad.setMessage(returnMessage);
                            ad.setCancelable(false);
                            ad.setPositiveButton(R.string.register_ui_button_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            ad.show();
                        }
                    }
                }, null);
    }

    /**
     * The picker dialog shown most recently; layoutInit and onInitView cancel it if it is still
     * showing.
     */
    private DatePickerDialog mDatePickerDialog;

    /**
     * Opens a date picker that starts at today and is capped at today, so a future birthday cannot
     * be chosen. Before Android N the dialog is wrapped in a Holo light dialog theme; from N on it
     * uses the activity's own theme.
     */
    public void ShowDataPickerDialog() {
        Calendar cal = Calendar.getInstance();

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        Context ctrx;
        ctrx = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            ctrx = getActivity();

        mDatePickerDialog = new DatePickerDialog(ctrx, dateSetListener, year, month, day);

        DatePicker datePicker = mDatePickerDialog.getDatePicker(); //明天以后不让点
        datePicker.setMaxDate(cal.getTimeInMillis());//设置可选日期最大值 = 弹框日期setMaxDate

        mDatePickerDialog.show();
    }

    /**
     * The picker delivers a zero-based month, so one is added before formatting. Picking 5 March
     * 1990 arrives as (1990, 2, 5). tvDate then shows 05/03/1990, and mBirthDay stores 19900305,
     * which is also shown in a toast.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    tvDate.setText(getSimpleDateFormatString(year, month + 1, day));
                    mBirthDay = getBirthdayDateFormatString(year, month + 1, day);
                    StoveToast.showToast(getActivity(), mBirthDay);
                }
            };

    /**
     * Display format is day/month/year. %02d pads day and month to two digits and leaves a
     * four-digit year unchanged.
     */
    private String getSimpleDateFormatString(int year, int month, int day) {
        return (String.format("%02d/%02d/%02d", day, month, year));
    }

    /**
     * Compact yyyyMMdd form, sent as birth and passed to requestJoin; for example (2001, 7, 9)
     * becomes 20010709.
     */
    private String getBirthdayDateFormatString(int year, int month, int day) {
        return (String.format("%04d%02d%02d", year, month, day));
    }

    /**
     * Reports cancellation with code 39003 and closes the activity, the same outcome as the close
     * button.
     */
    public void onBackPressed() {
        StoveNotifier.notifyLogin(new LoginModel(requestId, 39003, "Task canceled"));
        getActivity().finish();
    }
}
