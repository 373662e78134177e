/*
 * Shows the terms-of-service agreement step and turns the user's choices into a login, join,
 * register or module result. On first display requestTerms fetches the term list through
 * requestMemberGetTerms and caches it in mTermList. It then draws either a code-built card (one
 * term with a checkbox and web view, or a list backed by TermsAdapter) or, when the server asks
 * for the simple view, detaches and re-attaches the fragment so onCreateView inflates the simple
 * layout instead. The start or finish button runs btnClickStartGame, which branches on mUIID to
 * post agreements, start a join through SocialLoginPresenter, or open a follow-up fragment. All
 * network calls share one lazily built RequestQueue, which onDestroy stops.
 */
package com.fenvozo.stovesdk.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdk.adapter.TermsAdapter;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveLoginInfoManager;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.FbAccountInfo;
import com.fenvozo.stovesdkcore.models.LoginInfo;
import com.fenvozo.stovesdkcore.models.RegisterModel;
import com.fenvozo.stovesdkcore.models.TermModel;
import com.fenvozo.stovesdkcore.models.UserInfo;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.presenter.SocialLoginPresenter;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 이용 약관 동의 새 버전
 */
public class UserAgreeNewFragment extends StoveCoreFragment implements View.OnClickListener{

    // ------------------ 인터페이스 ------------------

    private interface OnAgreementListener {
        /**
         * Receives the outcome of both the term fetch and the agreement post. isSuccess is true
         * when the server's return_code is 0, or when requestMemberGetTerms returns the cached
         * list. termList is the filtered, sorted list after a fetch, and null after a post or a
         * JSON parse failure. useGuestPushPopup can only be true on the fetch path.
         */
        void onAgreement(boolean isSuccess, boolean useGuestPushPopup, ArrayList<TermModel> termList);
    }

    // --------------- 데이터 멤버변수 ---------------

    private ArrayList<TermModel> mTermList = null;          // 스토브약관
    /**
     * Created in onCreate, before any view exists, because onResume and onConfigurationChanged
     * call it in card mode even when the list has fewer than two terms. Its isLoad() state lets
     * requestMemberGetTerms skip the network and answer from mTermList.
     */
    private TermsAdapter mAdapter;                          // 어댑터 (약관이 2개이상일 때)

    /**
     * 화면 구분 UIID. (20, 1, 22, 25)
     */
    private int mUIID = 20;

    /**
     * 약관 유형
     */
    private int termFlag = 1;

    /**
     * Read from the activity intent on every onCreateView and handed to the presenter. Every
     * StoveNotifier and RegisterModel result carries it so the caller can match the reply to its
     * request.
     */
    private String mRequestId;                              // 약관 콜백을 위한 requesteId
    /**
     * Built in onCreate from a localized pattern resource with the default locale.
     * showTermAgreeAlert stamps the current time into push on/off messages with it.
     */
    private SimpleDateFormat mDateFormat;                   // 알림 메시지에 지정될 날짜 Format.

    private Button mBtBack;                                 // 닫기 버튼
    private TextView mTvTitle, mTvSubText;                  // 컨텐츠 부제 및 정보텍스트
    private Button mBtFinish;                               // 완료 버튼
    /**
     * Recreated by each card draw and null before the first one. showTermAgreeAnimation checks it
     * for null before starting the slide animation.
     */
    private TextView tvTermAgreeAlert;                      // 푸시 on/off 적용시 띄우는 알럿

    /**
     * Root card of the current code-built layout. requestTerms makes it INVISIBLE when there are
     * no terms or when the guest push popup takes the place of the screen.
     */
    private ScalableLayout mSlParent;
    /**
     * Replaced on every layoutInit call. Term views must be added after layoutInit runs; otherwise
     * they land in the previous body or in null.
     */
    private RelativeLayout layoutBody;                      // 약관 - 체크버튼 - 제목 영역
    /**
     * Starts disabled in both layouts. It is later enabled by checkTermsAgree (single term), by
     * the adapter's onAllAgreement callback (list), or by isOption in requestTerms when no term is
     * required.
     */
    private Button btGameStart;                             // 게임시작 버튼
    /**
     * Set from the filtered list size after a fetch, and forced to 0 when the list is empty or the
     * guest popup is used. In the 20 and 1 branches, btnClickStartGame treats 0 as nothing to post
     * and reports success at once.
     */
    private int mTermCount = 0;                             // 약관의 갯수

    /**
     * Read from arguments. It selects the presenter's transfer mode, the 1 or 0 transfer value
     * sent by requestJoin, and whether a successful join saves transfer info or login info.
     */
    private boolean isTransfer = false;                     // 전환 유무
    private String mAge;                                    // 나이
    private SocialLoginPresenter mPresenter;                // 소셜 로그인 프리젠터
    /**
     * Defaults to CONNECT. requestTransfer reads it to choose between the transfer check and the
     * character overwrite check.
     */
    private LoadAccountFragment.LoadType mLoadType = LoadAccountFragment.LoadType.CONNECT;    // 전환유형

    /**
     * 모듈 메뉴에서 호출된 경우 설정값
     */
    private boolean isModule = false;
    /**
     * 게스트 푸시 동의 팝업 사용 여부. 팝업이 보일 경우 약관 화면은 보여지지 않음.
     */
    private boolean mUseGuestPushPopup = false;
    /**
     * Not read here except to pass unchanged to RegisterFragment in the 22 branch.
     */
    private boolean mTransferModuleUseUI = false;
    /**
     * Starts false and is set true only when a fetch response has terms_view_type "S". It switches
     * onCreateView, onViewCreated, onConfigurationChanged, onResume, requestTerms and
     * onBackPressed between the inflated simple layout and the code-built card.
     */
    private boolean isSimpleUserAgree = false;
    /**
     * Filled from term_privacy_policy in simple mode. optString gives "" when the key is missing,
     * and an empty value makes the privacy link ignore taps.
     */
    private String mTermPrivacyPolicyUrl = "";

    /**
     * View returned in card mode. layoutInit adds the card to it, and onConfigurationChanged
     * clears it through getView() before drawing again.
     */
    private FrameLayout flBaseLayout;

    /**
     * Built on first use by getRequestQueue, so a fragment that never makes a request never
     * creates one.
     */
    private RequestQueue mRequestQueue;

    // ----------------- 데이터수신 -----------------

    public void setAge(String mAge) {
        // Only read in the 25 branch with join type 1, where a null or empty age is not passed on
        // to JoinFragment.
        this.mAge = mAge;
    }

    /**
     * Transfer 타입 설정하기
     */
    public void setLoadType(LoadAccountFragment.LoadType mLoadType) {
        // Only CONNECT and CONNECT_CHARACTER make requestTransfer call the presenter; the value
        // does not affect any other method here.
        this.mLoadType = mLoadType;
    }
    // region : system delegate - onCreate, onCreateView, onViewCreated , onConfigurationChanged, onResume, onDestroy

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mPresenter = new SocialLoginPresenter(getActivity());
        mPresenter.setUseUI(true);
        // SimpleDateFormat(String) uses the default locale, so month and day names follow the
        // device language as well as the pattern resource.
        mDateFormat = new SimpleDateFormat(getString(R.string.useragree_date_format));

        // Each key is read only when present, so the field defaults (mUIID 20, termFlag 1, all
        // flags false) survive a missing entry.
        if (getArguments() != null) {
            if (getArguments().containsKey("uiID")) {
                mUIID = getArguments().getInt("uiID");
            }

            if (getArguments().containsKey("stove_term_type")) {
                termFlag = getArguments().getInt("stove_term_type");
            }

            if (getArguments().containsKey("stove_transfer")) {
                isTransfer = getArguments().getBoolean("stove_transfer");
            }

            if(getArguments().containsKey("stove_is_module_menu")){
                isModule = getArguments().getBoolean("stove_is_module_menu", false);
            }
            if(getArguments().containsKey("stove_module_ui_transfer")){
                mTransferModuleUseUI = getArguments().getBoolean("stove_module_ui_transfer");
            }

            // Only runs when arguments exist; without them the presenter is never told the
            // transfer or module flags.
            mPresenter.setTransfer(isTransfer);
            mPresenter.setLoginModule(isModule);
        }

        //약관 어댑터 생성
        if (mAdapter == null) {
            // The adapter has to exist before any view because onResume calls
            // mAdapter.checkTermsAgree in card mode regardless of how many terms were drawn.
            mAdapter = new TermsAdapter(getActivity(), getContext());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getActivity().getIntent() != null) {
            mRequestId = intentGetStringExtra(getActivity().getIntent(), "palmple_requestid");
            mPresenter.setRequestId(mRequestId);
        }
        View rootView = null;
        // On the first pass isSimpleUserAgree is false, so a bare FrameLayout is returned and the
        // fetch starts. If the response selects simple mode, the detach and attach in requestTerms
        // bring the fragment back here and the simple layout is inflated. In that case
        // requestTerms finds mTermList non-null while in simple mode and does nothing.
        if (isSimpleUserAgree) {
            requestTerms();
            rootView = inflater.inflate(R.layout.fragment_simple_useragree, container, false);
        } else {
            // The layout is created before requestTerms because a cached list (adapter already
            // loaded) makes the listener run synchronously, and that listener calls
            // layoutInit(flBaseLayout) at once.
            flBaseLayout = new FrameLayout(getActivity());
            requestTerms();
            rootView = flBaseLayout;
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only the inflated simple layout has views to look up; card mode builds its views in code
        // from requestTerms.
        if (isSimpleUserAgree) {
            onInitView(view);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);


        // Card mode throws away the old views and redraws for the new orientation from the cached
        // mTermList through requestTerms' else branch. Simple mode keeps the inflated layout as it
        // is.
        if (!isSimpleUserAgree) {
            FrameLayout view = (FrameLayout) getView();
            view.removeAllViewsInLayout();
            requestTerms();
            mAdapter.checkTermsAgree();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        if (!isSimpleUserAgree) {
            // Re-evaluates the adapter's agreement state each time the fragment resumes.
            mAdapter.checkTermsAgree();
        }
    }

    @Override
    public void onDestroy() {
        // The presenter is destroyed before super. The queue is stopped only if a request ever
        // created it.
        mPresenter.destroy();
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
        super.onDestroy();
    }
    // endregion

    // region : 세로형 가로형에 따라 레이아웃 구성

    /**
     * 화면 구성 레이아웃
     */
    private void layoutInit(FrameLayout v) {
        // Orientation is judged from display pixels, not from the configuration, so a square
        // display draws the portrait layout.
        if (isNowLandscape()) {
            drawLandscapeLayout(v);
        } else {
            drawPortraitLayout(v);
        }
    }
    // endregion


    /**
     * Simple User Agree 인 경우 적용되는 이용약관 Title 적용 영역
     */
    private void onInitView(View v) {
        mBtBack = (Button) v.findViewById(R.id.btn_close);
        mBtFinish = (Button) v.findViewById(R.id.btn_finish);
        mTvTitle = (TextView) v.findViewById(R.id.tv_title);
        mTvSubText = (TextView) v.findViewById(R.id.tv_subtext);

        mBtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to the activity, which decides whether to pop or finish. onBackPressed
                // below mirrors this only while the button is shown.
                getActivity().onBackPressed();
            }
        });

        mBtFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The simple view has no per-term checkboxes, so pressing finish counts as
                // agreeing to every term. The flags are written into the cached TermModel objects
                // before btnClickStartGame reads them. A null or empty list skips the loop and is
                // passed through unchanged.
                if (mTermList != null && mTermList.size() > 0) {
                    for (int i = 0; i < mTermList.size(); i++) {
                        mTermList.get(i).setAgree(true);

                    }
                }

                btnClickStartGame(mTermList);
            }
        });

        mTvTitle.setText(getString(R.string.useragree_simple_title));

        // 약관 보기는 스토브 약관 상세 보기로, 개인정보 처리 방침은 각 게임 사이트의 개인정보처리방침으로 연결
        String subText = getString(R.string.useragree_simple_sub_title);
        SpannableString spannableString = new SpannableString(subText);

        String userAgree = getString(R.string.useragree_simple_terms_title);
        // The sub-title must contain the terms title text: indexOf returns -1 otherwise, and
        // setSpan rejects the negative range. Example: if the sub-title is "Agree to Terms and
        // Privacy" and the title is "Terms", the span is 9 to 14.
        int accessTermsStart = subText.indexOf(userAgree);
        int accessTermsend = accessTermsStart + userAgree.length();

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opens the full terms screen in simple mode. The tag is SettingFragment's class
                // name, which is the name replaceFragment receives for this transaction.
                TermsInSettingFragment fragment = new TermsInSettingFragment();
                if (fragment != null) {
                    fragment.setSimpleUserAgree(true);
                }
                replaceFragment(R.id.palmple_container, fragment, SettingFragment.class.getName());

            }
        }, accessTermsStart, accessTermsend, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UnderlineSpan(), accessTermsStart, accessTermsend, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(StoveUtils.getColor(getContext(), R.color.C_222222)), accessTermsStart, accessTermsend, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        String personalInfomation = getString(R.string.useragree_simple_privacy_title);

        // Same containment rule as the terms link: the privacy title must appear inside the
        // sub-title string, or the span range starts at -1.
        int personalInfomationStart = subText.indexOf(personalInfomation);
        int personalInfomationEnd = personalInfomationStart + personalInfomation.length();

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Does nothing when the server sent no privacy URL. Otherwise it opens the URL in
                // a small web view titled with the same privacy string that was highlighted.
                if (!TextUtils.isEmpty(mTermPrivacyPolicyUrl)) {
                    SmallWebViewFragment fragment = new SmallWebViewFragment();

                    String title = getString(R.string.useragree_simple_privacy_title);
                    String url = mTermPrivacyPolicyUrl;
                    if (fragment != null) {
                        fragment.setTitleWithUrl(title, url);
                    }

                    replaceFragment(R.id.palmple_container, fragment, TermsInSettingFragment.class.getName());

                }

            }
        }, personalInfomationStart, personalInfomationEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UnderlineSpan(), personalInfomationStart, personalInfomationEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(StoveUtils.getColor(getContext(), R.color.C_222222)), personalInfomationStart, personalInfomationEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTvSubText.setText(spannableString);

        // 링크 클릭 이벤트 설정
        mTvSubText.setClickable(true);
        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod; without it
        // the underlined text would show but not react.
        mTvSubText.setMovementMethod(LinkMovementMethod.getInstance());


        // The close button is shown only for UI ids 25 and 22. onBackPressed checks isShown, so
        // back presses in simple mode are ignored for the other ids.
        if (mUIID == 25 || mUIID == 22) {
            mBtBack.setVisibility(View.VISIBLE);
        } else {
            mBtBack.setVisibility(View.GONE);
        }
    }

    // region : drawLandscapeLayout 가로형 , drawPortraitLayout - 세로형 ---------------------------------
    /**
     * 가로형 레이아웃 구성
     */
    private void drawLandscapeLayout(FrameLayout root) {
        RelativeLayout rlBackground = new RelativeLayout(getActivity());
        setLayoutSize(rlBackground, true);
        // A dim translucent backdrop covering the whole display, with the card centered on it.
        rlBackground.setBackgroundColor(Color.parseColor("#33000000"));
        rlBackground.setGravity(Gravity.CENTER);

        // Coordinates below are design units on a 640 by 360 grid that ScalableLayout scales to
        // the real size. The card at x 55 with width 530 is centered (55 + 530 + 55 = 640). The
        // body runs from y 67 to 281 under the 45-unit title and 2-unit separator. The button
        // spans x 200 to 440 and y 291 to 334, inside the card's bottom edge at 340.
        mSlParent = new ScalableLayout(getContext(), 640, 360);

        FrameLayout bodyLayout = new FrameLayout(getContext());
        bodyLayout.setBackgroundResource(R.drawable.bg_card);
        mSlParent.addView(bodyLayout, 55, 20, 530, 320);

        TextView tvTitle = new TextView(getContext());
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setText(R.string.useragree_ui_text_agree);
        tvTitle.setTextColor(Color.parseColor("#333333"));
        mSlParent.addView(tvTitle, 55, 20, 530, 45);
        mSlParent.setScale_TextSize(tvTitle, 17.0f);

        View vSeparator = new View(getContext());
        vSeparator.setBackgroundColor(Color.parseColor("#ECECEC"));
        mSlParent.addView(vSeparator, 55, 65, 530, 2);

        layoutBody = new RelativeLayout(getContext());
        mSlParent.addView(layoutBody, 55, 67, 530, 214);

        btGameStart = new Button(getContext());
        btGameStart.setTextColor(Color.WHITE);
        btGameStart.setBackgroundResource(R.drawable.selector_btn_game_start);
        btGameStart.setOnClickListener(this);
        // Disabled until the term views or the adapter report that every required term is agreed.
        btGameStart.setEnabled(false);
        btGameStart.setText(R.string.useragree_ui_button_agree);
        mSlParent.addView(btGameStart, 200, 291, 240, 43);
        mSlParent.setScale_TextSize(btGameStart, 16.0f);

        if (mSlParent != null) {
            // The push alert strip gets its own 640 by 360 grid covering the top 50 units. It is
            // added to root after the backdrop, so FrameLayout draws it above the card, and it
            // stays GONE until showTermAgreeAnimation reveals it.
            ScalableLayout alertView = new ScalableLayout(getContext(), 640, 360);

            tvTermAgreeAlert = new TextView(getContext());
            tvTermAgreeAlert.setGravity(Gravity.CENTER);
            tvTermAgreeAlert.setTextColor(Color.WHITE);
            tvTermAgreeAlert.setBackgroundColor(Color.parseColor("#23252c"));
            tvTermAgreeAlert.setAlpha(0.9f);
            tvTermAgreeAlert.setVisibility(View.GONE);
            alertView.addView(tvTermAgreeAlert, 0, 0, 640, 50);
            alertView.setScale_TextSize(tvTermAgreeAlert, 13.0f);

            rlBackground.addView(mSlParent);
            root.addView(rlBackground);
            root.addView(alertView);
        }
    }

    /**
     * 세로형 레이아웃 구성
     */
    private void drawPortraitLayout(FrameLayout root) {
        RelativeLayout rlBackground = new RelativeLayout(getActivity());
        setLayoutSize(rlBackground, false);
        rlBackground.setBackgroundColor(Color.parseColor("#33000000"));
        rlBackground.setGravity(Gravity.CENTER);

        // Portrait uses a 400 by 640 grid. The card spans y 80 to 560 and the body y 127 to 501.
        // The button is centered at x 48 with width 304 ((400 - 304) / 2 = 48) and spans y 511 to
        // 554.
        mSlParent = new ScalableLayout(getContext(), 400, 640);

        FrameLayout bodyLayout = new FrameLayout(getContext());
        bodyLayout.setBackgroundResource(R.drawable.bg_card);
        mSlParent.addView(bodyLayout, 20, 80, 360, 480);

        TextView tvTitle = new TextView(getContext());
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setText(R.string.useragree_ui_text_agree);
        tvTitle.setTextColor(Color.parseColor("#333333"));
        mSlParent.addView(tvTitle, 20, 80, 360, 45);
        mSlParent.setScale_TextSize(tvTitle, 17.0f);

        View vSeparator = new View(getContext());
        vSeparator.setBackgroundColor(Color.parseColor("#ECECEC"));
        mSlParent.addView(vSeparator, 20, 125, 360, 2);

        layoutBody = new RelativeLayout(getContext());
        mSlParent.addView(layoutBody, 20, 127, 360, 374);

        btGameStart = new Button(getContext());
        btGameStart.setTextColor(Color.WHITE);
        btGameStart.setBackgroundResource(R.drawable.selector_btn_game_start);
        btGameStart.setOnClickListener(this);
        btGameStart.setEnabled(false);
        btGameStart.setText(R.string.useragree_ui_button_agree);
        mSlParent.addView(btGameStart, 48, 511, 304, 43);
        mSlParent.setScale_TextSize(btGameStart, 16.0f);

        if (mSlParent != null) {

            // 푸시 동의 알림 영역
            ScalableLayout alertView = new ScalableLayout(getContext(), 400, 640);

            tvTermAgreeAlert = new TextView(getContext());
            tvTermAgreeAlert.setGravity(Gravity.CENTER);
            tvTermAgreeAlert.setTextColor(Color.WHITE);
            tvTermAgreeAlert.setBackgroundColor(Color.parseColor("#23252c"));
            tvTermAgreeAlert.setAlpha(0.9f);
            tvTermAgreeAlert.setVisibility(View.GONE);
            // The alert strip is 80 units tall here, against 50 in landscape, with a slightly
            // smaller text size.
            alertView.addView(tvTermAgreeAlert, 0, 0, 400, 80);
            alertView.setScale_TextSize(tvTermAgreeAlert, 12.0f);

            // rlTemp centers the alert grid and is added to root before rlBackground. FrameLayout
            // draws later children on top, so the dimmed backdrop and card sit above this layer.
            RelativeLayout rlTemp = new RelativeLayout(getActivity());
            rlTemp.setBackgroundColor(Color.TRANSPARENT);
            rlTemp.setGravity(Gravity.CENTER);
            rlTemp.addView(alertView);

            rlBackground.addView(mSlParent);
            root.addView(rlTemp);
            root.addView(rlBackground);
        }
    }

    /**
     * Setting Layout size
     */
    private void setLayoutSize(ViewGroup view, boolean isLandscape) {

        //Get Device Size
        DisplayMetrics matrix = new DisplayMetrics();
        // Both branches use the full display width and height in pixels, so the backdrop fills the
        // screen in either orientation. The FrameLayout parameters center it inside flBaseLayout.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(matrix);
        int viewHeight = 0;
        int viewWidth = 0;

        if (isLandscape) {
            viewHeight = matrix.heightPixels;
            viewWidth = matrix.widthPixels;
        }else{
            viewHeight = matrix.heightPixels;
            viewWidth = matrix.widthPixels;
        }

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(viewWidth, viewHeight, Gravity.CENTER);
        view.setLayoutParams(lp);

    }

    @Override
    protected boolean isNowLandscape() {
        DisplayMetrics matrix = new DisplayMetrics(); //Get Screen Size.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(matrix);
        // Example: 1920 by 1080 pixels gives true, and 1080 by 1080 gives false.
        return matrix.widthPixels > matrix.heightPixels;
    }
    // endregion

    @Override
    public void onClick(View v) {
        // Only btGameStart registers this fragment as its listener. The simple view's finish
        // button uses its own listener and reaches the same btnClickStartGame.
        if (v.equals(btGameStart)) {
            // 게임 시작 버튼 클릭
            btnClickStartGame(mTermList);
        }
    }

    // region : 각 포지션 데이터 바인딩 및 버튼 이벤트 처리

    /**
     * STOVE 이용약관 정보요청
     */
    private void requestMemberGetTerms(final OnAgreementListener listener) {

        int flag;
        // Chooses the path segment. With termFlag 1 and stove_join_type 0 the flag is 5; with
        // termFlag 1 and a missing, -1 or any other join type it is 1; any other termFlag gives 2.
        if (termFlag == 1) {
            if(getArguments() == null || getArguments().getInt("stove_join_type", -1) == -1 || getArguments().getInt("stove_join_type") != 0 )
                flag = 1;
            else
                flag = 5;
        } else {
            flag = 2;
        }
        // Locale.ENGLISH keeps the %d digits ASCII. The language segment is the device language
        // code, such as "en". The query always asks for term_type 0. Example: flag 1 gives
        // base/1/<app version>/en?market_game_id=<id>&term_type=0.
        String requestGetTermsUrl = String.format(Locale.ENGLISH, "%s/%d/%s/%s?market_game_id=%s&term_type=%d", StoveURL.STOVE_SERVER_URL_MEMBER_GET_TERMS, flag
                , StoveUtils.getAppVersion(getContext()), Locale.getDefault().getLanguage(), OnlineSetting.getInstance().getMarketGameId(), 0);

        // A loaded adapter means mTermList already came from an earlier fetch. The listener is
        // answered synchronously with the cached list and the last popup flag, and no request is
        // sent.
        if (mAdapter != null && mAdapter.isLoad()) {
            listener.onAgreement(true, mUseGuestPushPopup, mTermList);
            return;
        }

        // Both callbacks remove the progress bar first, so it disappears whether the fetch
        // succeeds, fails to parse or errors.
        StoveProgress.createProgressBar(getActivity(), true);
        StringRequest request = StoveUtils.newStoveRequest(getContext(), requestGetTermsUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                StoveProgress.destroyProgressBar();
                try {
                    if (listener != null) {
                        JSONObject responseJson = new JSONObject(response);

                        // getInt and getJSONArray throw JSONException when return_code or
                        // terms_info_list is missing. The catch below then reports failure with a
                        // null list.
                        int resultCode = responseJson.getInt("return_code");
                        ArrayList<TermModel> termList = new ArrayList<>();
                        JSONArray termsInfoList = responseJson.getJSONArray("terms_info_list");
                        for (int i = 0; i < termsInfoList.length(); i++) {
                            TermModel termModel = StoveGson.gson.fromJson(termsInfoList.get(i).toString(), TermModel.class);
                            // Every fetched term starts unagreed, so a redraw after a new fetch
                            // never carries over old checkbox states.
                            termModel.setAgree(false);

                            // Only terms whose use_yn is exactly "Y" are kept; the dropped ones
                            // are never shown or posted.
                            if ("Y".equals(termModel.getUse_yn())) {
                                termList.add(termModel);
                            }
                        }

                        // 정렬
                        Collections.sort(termList, new Comparator<TermModel>() {
                            @Override
                            public int compare(TermModel term1, TermModel term2) {
                                long sort1 = term1.getSort();
                                long sort2 = term2.getSort();
                                // Ascending by sort value. Collections.sort is stable, so equal
                                // values keep server order. Example: sorts 3, 1, 2 become 1, 2, 3.
                                return sort1 > sort2 ? 1 : (sort1 < sort2 ? -1 : 0);
                            }
                        });

                        // Counts only the kept terms, so a response whose terms all have use_yn
                        // other than "Y" yields 0.
                        mTermCount = termList.size();
                        // "S" switches to the simple layout and reads the privacy URL. Any other
                        // value, or a missing key, leaves the flag as it was.
                        if ("S".equals(responseJson.optString("terms_view_type"))) {
                            isSimpleUserAgree = true;
                            mTermPrivacyPolicyUrl = responseJson.optString("term_privacy_policy");
                        }

                        //게스트 푸시 동의 팝업 사용 여부
                        if ("Y".equals(responseJson.optString("guest_push_popup_use_yn", "N"))) {
                            mUseGuestPushPopup = true;
                            listener.onAgreement(resultCode == 0, true, termList);
                        } else {
                            mUseGuestPushPopup = false;
                            listener.onAgreement(resultCode == 0, false, termList);
                        }

                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                    // A parse failure reports failure with a null list, which makes requestTerms
                    // notify a failed login and finish.
                    listener.onAgreement(false, false, null);

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                StoveProgress.destroyProgressBar();
                error.printStackTrace();

                // The fragment may already be detached when the error arrives; no dialog is shown
                // then and the listener is never called.
                if (getActivity() == null) {
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.common_ui_label_pagetitle);
                builder.setMessage(R.string.profilesetting_ui_alert_error_networkerror);
                builder.setCancelable(false);
                // The dialog cannot be cancelled, so OK, which repeats the same request with the
                // same listener, is the only way out.
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestMemberGetTerms(listener);
                    }
                });
                builder.show();
            }
        });

        // The shared queue is reused for every request this fragment sends.
        requestQueueAdd(getRequestQueue(), request);
    }

    private RequestQueue getRequestQueue() {
        // Built once and kept. volleyNewRequestQueue can return null, but requestQueueAdd checks
        // the same enabled flag first and returns before touching a null queue.
        if (mRequestQueue == null) {
            mRequestQueue = volleyNewRequestQueue(getContext());
        }
        return mRequestQueue;
    }


    /**
     * 약관 수가 한개인 경우 드로잉
     * 가로형인 경우
     */
    private void createTermsLandscapeOne(RelativeLayout bodyLayout, final ArrayList<TermModel> termList) {
        RelativeLayout.LayoutParams viewParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Draws one term on a 530 by 212 grid filling layoutBody. The checkbox sits at 20,15, the
        // title row at 51,15, and the web view spans y 49 to 208.
        ScalableLayout slBody = new ScalableLayout(getContext(), 530, 212);
        slBody.setLayoutParams(viewParam);
        bodyLayout.addView(slBody);

        // Callers only come here when the list has exactly one entry. The toggle edits this
        // TermModel directly, which is the same object held in mTermList.
        final TermModel termModel = termList.get(0);
        ToggleButton tbCheckbox = new ToggleButton(getContext());
        tbCheckbox.setTextOff("");
        tbCheckbox.setTextOn("");
        // The checked state and background are set before the listener is attached, so drawing an
        // already agreed term fires no callback or alert.
        tbCheckbox.setChecked(termModel.isAgree());
        if (termModel.isAgree()) {
            tbCheckbox.setBackgroundResource(R.drawable.btn_check_on);
        } else {
            tbCheckbox.setBackgroundResource(R.drawable.btn_check_off);
        }

        tbCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    buttonView.setBackgroundResource(R.drawable.btn_check_on);

                } else {
                    buttonView.setBackgroundResource(R.drawable.btn_check_off);
                }

                termModel.setAgree(isChecked);

                // Term type 4 with both push flags "Y" shows one toast covering both messages.
                // With only one flag it shows the day or night alert strip. Types 6 and 7 show the
                // strip directly, with 7 treated as night.
                if (termModel.getTerm_type() == 4) {
                    if ("Y".equals(termModel.getInclude_push_term_yn()) && "Y".equals(termModel.getInclude_night_push_term_yn()) && UserAgreeNewFragment.this != null) {
                        //전체 푸시 동의의 경우 Toast 로 알림
                        UserAgreeNewFragment.this.termsAllPushAgreeToast(isChecked);
                    } else if ("Y".equals(termModel.getInclude_push_term_yn())) {
                        showTermAgreeAlert(isChecked, false);
                    } else if ("Y".equals(termModel.getInclude_night_push_term_yn())) {
                        showTermAgreeAlert(isChecked, true);
                    }
                } else if (termModel.getTerm_type() == 6 || termModel.getTerm_type() == 7) {
                    showTermAgreeAlert(isChecked, termModel.getTerm_type() == 7);
                }

                // Recomputes the button after every toggle, so unchecking a required term disables
                // it again.
                checkTermsAgree();
            }
        });
        slBody.addView(tbCheckbox, 20, 15, 24, 24);

        RelativeLayout titleBody = new RelativeLayout(getContext());
        slBody.addView(titleBody, 51, 15, 490, 24);

        // The scale is truncated to an int before the text sizes are multiplied. Example: a scale
        // of 2.6 becomes 2, so the title is 30 px and the sub-title 24 px.
        int scale = (int) slBody.getScale(getActivity());
        RelativeLayout.LayoutParams termsParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        termsParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        TextView tvTermTitle = new TextView(getContext());
        tvTermTitle.setGravity(Gravity.CENTER_VERTICAL);
        tvTermTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTermTitle.setSingleLine(true);
        tvTermTitle.setPaintFlags(tvTermTitle.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
        tvTermTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 15.0f * scale);
        tvTermTitle.setTextColor(Color.parseColor("#333333"));
        tvTermTitle.setText(termModel.getTitle());
        titleBody.addView(tvTermTitle, termsParam);

        RelativeLayout.LayoutParams termsSubParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        termsSubParam.addRule(RelativeLayout.RIGHT_OF, tvTermTitle.getId());
        termsSubParam.leftMargin = 10;
        TextView tvTermTitleSub = new TextView(getContext());
        tvTermTitleSub.setGravity(Gravity.CENTER_VERTICAL);
        tvTermTitleSub.setEllipsize(TextUtils.TruncateAt.END);
        tvTermTitleSub.setSingleLine(true);
        tvTermTitleSub.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.0f * scale);
        tvTermTitleSub.setTextColor(Color.RED);
        tvTermTitleSub.setText(termModel.getTitle_sub());
        titleBody.addView(tvTermTitleSub, termsSubParam);

        WebView termWebView = new WebView(getContext());
        setWebviewSetting(termWebView);
        // term_url is loaded as sent, whereas showTermDetail first runs it through String.format
        // with the game id.
        termWebView.loadUrl(termModel.getTerm_url());
        if (termWebView != null) {
            slBody.addView(termWebView, 20, 49, 490, 159);
            // Sets the button's first state for this term: enabled unless the term is required and
            // not yet agreed.
            checkTermsAgree();
        }

    }

    /**
     * 약관이 하나인 경우 드로잉
     * 세로형인 경우
     */
    private void createTermsPortrateOne(RelativeLayout bodyLayout, final ArrayList<TermModel> termList) {
        RelativeLayout.LayoutParams viewParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Portrait single-term grid is 320 by 376. The checkbox sits at 15,12 and the web view
        // spans y 46 to 375.
        ScalableLayout slBody = new ScalableLayout(getContext(), 320, 376);
        slBody.setLayoutParams(viewParam);
        bodyLayout.addView(slBody);

        final TermModel termModel = termList.get(0);

        ToggleButton tbCheckbox = new ToggleButton(getContext());
        tbCheckbox.setTextOff("");
        tbCheckbox.setTextOn("");
        // Same as the landscape path: state first, listener after, so the initial draw triggers
        // nothing.
        tbCheckbox.setChecked(termList.get(0).isAgree());
        if (termModel.isAgree()) {
            tbCheckbox.setBackgroundResource(R.drawable.btn_check_on);
        } else {
            tbCheckbox.setBackgroundResource(R.drawable.btn_check_off);
        }

        tbCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    buttonView.setBackgroundResource(R.drawable.btn_check_on);
                } else {
                    buttonView.setBackgroundResource(R.drawable.btn_check_off);
                }

                termModel.setAgree(isChecked);

                // Same push alert rules as the landscape toggle: type 4 chooses between toast, day
                // strip and night strip, and types 6 and 7 show the strip.
                if (termModel.getTerm_type() == 4) {
                    if ("Y".equals(termModel.getInclude_push_term_yn()) && "Y".equals(termModel.getInclude_night_push_term_yn()) && UserAgreeNewFragment.this != null) {
                        //전체 푸시 설정의 경우 Toast 로 알림
                        UserAgreeNewFragment.this.termsAllPushAgreeToast(isChecked);
                    } else if ("Y".equals(termModel.getInclude_push_term_yn())) {
                        showTermAgreeAlert(isChecked, false);
                    } else if ("Y".equals(termModel.getInclude_night_push_term_yn())) {
                        showTermAgreeAlert(isChecked, true);
                    }
                } else if (termModel.getTerm_type() == 6 || termModel.getTerm_type() == 7) {
                    showTermAgreeAlert(isChecked, termModel.getTerm_type() == 7);
                }

                checkTermsAgree();
            }
        });
        slBody.addView(tbCheckbox, 15, 12, 24, 24);

        RelativeLayout titleBody = new RelativeLayout(getContext());
        slBody.addView(titleBody, 46, 12, 250, 24);

        int scale = (int) slBody.getScale(getActivity());
        RelativeLayout.LayoutParams termsParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        termsParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        TextView tvTermTitle = new TextView(getContext());
        tvTermTitle.setGravity(Gravity.CENTER_VERTICAL);
        tvTermTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTermTitle.setSingleLine(true);
        tvTermTitle.setPaintFlags(tvTermTitle.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
        tvTermTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 15.0f * scale);
        tvTermTitle.setTextColor(Color.parseColor("#333333"));
        tvTermTitle.setText(termModel.getTitle());
        titleBody.addView(tvTermTitle, termsParam);

        RelativeLayout.LayoutParams termsSubParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        termsSubParam.addRule(RelativeLayout.RIGHT_OF, tvTermTitle.getId());
        termsSubParam.leftMargin = 10;
        TextView tvTermTitleSub = new TextView(getContext());
        tvTermTitleSub.setGravity(Gravity.CENTER_VERTICAL);
        tvTermTitleSub.setEllipsize(TextUtils.TruncateAt.END);
        tvTermTitleSub.setSingleLine(true);
        tvTermTitleSub.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.0f * scale);
        tvTermTitleSub.setTextColor(Color.RED);
        tvTermTitleSub.setText(termModel.getTitle_sub());
        titleBody.addView(tvTermTitleSub, termsSubParam);

        WebView termWebView = new WebView(getContext());
        setWebviewSetting(termWebView);
        termWebView.loadUrl(termModel.getTerm_url());
        if (termWebView != null) {
            slBody.addView(termWebView, 15, 46, 290, 329);
            checkTermsAgree();
        }
    }

    /**
     * 약관 마다 필수 여부를 확인하여 버튼 상태 지정
     */
    private void checkTermsAgree() {

        boolean isAllAgree = true;

        // Reads mTermList rather than the list that was drawn. requestTerms assigns mTermList
        // before drawing, so both are the same list. An empty list leaves the button enabled. Only
        // an exact "Y" in require_yn counts as required.
        for (TermModel model : mTermList) {

            if ("Y".equals(model.getRequire_yn()) && !model.isAgree()) {
                isAllAgree = false;
                break;
            }
        }

        if (isAllAgree) {
            btGameStart.setEnabled(true);
        } else {
            btGameStart.setEnabled(false);
        }
    }


    /**
     * 약관 내용이 두 개 이상인 경우 리스트 처리
     */
    private void createTermsLayoutOther(RelativeLayout bodyLayout, final ArrayList<TermModel> termList) {
        // Each draw gives the adapter the current list and orientation and replaces its listener.
        // The adapter then drives the button through onAllAgreement.
        if (mAdapter == null)
            mAdapter = new TermsAdapter(getActivity(), getContext());

        mAdapter.setTermList(termList);
        mAdapter.setLandscape(isNowLandscape());
        mAdapter.setOnServiceTermAgreeListener(new TermsAdapter.OnServiceTermAgreeListener() {
            @Override
            public void onPushAgree(boolean isAgree, boolean isShowAnim, boolean isNightPush) {
                // The adapter decides whether a push change shows the alert strip. The rows are
                // refreshed either way so each checkbox matches the updated model.
                if (isShowAnim) {
                    showTermAgreeAlert(isAgree, isNightPush);
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onTermDetail(TermModel termModel) {
                if (termModel != null) {
                    // Tapping a row's detail opens the full term in TermsDetailFragment through
                    // showTermDetail.
                    showTermDetail(termModel);
                }
            }

            @Override
            public void onAllAgreement(boolean isAllAgree) {
                if (isAllAgree) {
                    btGameStart.setEnabled(true);
                } else {
                    btGameStart.setEnabled(false);
                }
            }
        });

        RelativeLayout.LayoutParams listviewParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        ListView listView = new ListView(getContext());
        listView.setLayoutParams(listviewParam);
        listView.setAdapter(mAdapter);
        // The divider is 2 px and uses the ListView's default divider drawable.
        listView.setDividerHeight(2);
        bodyLayout.addView(listView);
    }
    // endregion

    // region : 푸시 동의 알림 애니메이션, 약관상세보기 새창으로, 웹뷰셋팅
    private void showTermAgreeAlert(boolean isChecked, boolean isNightPush) {

        // The message is stamped with the time of the tap, formatted by mDateFormat.
        String nowDatetime = mDateFormat.format(new Date());
        String pushAgreeMessage;

        if (isChecked) {

            // Picks one of four messages from agree or withdraw and day or night. Each format
            // string takes the timestamp as its single argument.
            if (isNightPush) {
                pushAgreeMessage = getString(R.string.useragree_alert_push_nightpushagree_on, nowDatetime);
            } else {
                pushAgreeMessage = getString(R.string.useragree_alert_push_pushagree_on, nowDatetime);
            }
        } else {
            if (isNightPush) {
                pushAgreeMessage = getString(R.string.useragree_alert_push_nightpushagree_off, nowDatetime);
            } else {
                pushAgreeMessage = getString(R.string.useragree_alert_push_pushagree_off, nowDatetime);
            }
        }

        showTermAgreeAnimation(pushAgreeMessage);
    }

    /**
     * 약관 상세 보기. 이용약관 보기
     */
    private void showTermDetail(TermModel termModel) {
        if (termModel != null) {
            // String.format fills a format placeholder in term_url with the game id. A URL without
            // one is returned unchanged, because extra arguments are ignored.
            String termsUrl = termModel.getTerm_url();
            TermsDetailFragment fragment = new TermsDetailFragment();

            String title = termModel.getTitle();
            String url = String.format(termsUrl, OnlineSetting.getInstance().getGameId());
            if (fragment != null) {
                fragment.setTitleWithUrl(title, url, false);
            }

            int palmple_container = R.id.palmple_container;
            String name = UserAgreeNewFragment.class.getName();

            // The tag is this fragment's class name, which replaceFragment receives for this
            // transaction.
            if (this != null) {
                replaceFragment(palmple_container, fragment, name);
            }
        }
    }

    /**
     * 알림 메시지 애니메이션 처리
     *
     * @param alertMsg 나타낼 메시지
     */
    private void showTermAgreeAnimation(String alertMsg) {

        // Both animations are loaded on every call, so a tap during a running slide restarts the
        // strip with the new message.
        Animation slideDownAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down);
        final Animation slideUpAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up);

        if (tvTermAgreeAlert != null) {
            // Clearing before append replaces any earlier message rather than adding to it.
            tvTermAgreeAlert.setText("");
            tvTermAgreeAlert.append(alertMsg);
            tvTermAgreeAlert.startAnimation(slideDownAnimation);
            tvTermAgreeAlert.setVisibility(View.VISIBLE);
        }

        // The slide-down end starts the slide-up, and the slide-up end hides the strip and clears
        // its animation. When tvTermAgreeAlert is null neither animation runs, so these listeners
        // never fire.
        slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tvTermAgreeAlert.startAnimation(slideUpAnimation);
            }
        });

        slideUpAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tvTermAgreeAlert.setVisibility(View.GONE);
                tvTermAgreeAlert.clearAnimation();
            }
        });
    }


    /**
     * 웹 사이트 콘텐츠를 보여주기 위해 웹뷰 설정 처리
     *
     * @param webView 웹뷰 셋팅할 WebView
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setWebviewSetting(WebView webView) {
        // Padding is in raw pixels (15 horizontal, 12 vertical) and is not scaled like the
        // surrounding layout.
        webView.setPadding(15, 12, 15, 12);
        webView.setBackgroundColor(Color.parseColor("#f2f2f2"));
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        // LOAD_NO_CACHE makes each term page load from the network rather than from a cached copy.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // setWebContentsDebuggingEnabled exists from API 19, and it is turned on only when one of
        // the log flags is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (StoveConfig.STOVE_FLAG_SHOW_LOG || StoveConfig.STOVE_FLAG_HELP_LOG)) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }
    // endregion

    // region : 서비스 약관 정보 설정요청, 버튼(게임시작) 이벤트, 약관 요청,

    /**
     * 서비스 약관 정보 설정요청
     */
    private void requestSetMemberAgreement(ArrayList<TermModel> termList, final OnAgreementListener listener) {

        //약관이 하나면 동의한 것으로 처리한다.
        if (termList.size() == 1) {
            // A single term is treated as agreed even if its checkbox was never ticked. This edits
            // the shared TermModel, so mTermList reflects it as well.
            termList.get(0).setAgree(true);
        }

        JSONObject requestBody = new JSONObject();
        try {

            JSONArray termListJson = new JSONArray();

            // Every post sends re_agreement_yn "N".
            String re_agreement_yn = "N";
            requestBody.put("re_agreement_yn", re_agreement_yn);

            if (termList != null) {

                for (int i = 0; i < termList.size(); i++) {
                    TermModel termModel = termList.get(i);

                    // terms_list model
                    JSONObject termJson = new JSONObject();
                    // Each term becomes one object. Example body:
                    // {"re_agreement_yn":"N","terms_list":[{"term_type":1,"term_seq":3,"agreement_yn":"Y"}]}.
                    termJson.put("term_type", termModel.getTerm_type());
                    termJson.put("term_seq", termModel.getTerm_seq());

                    if (termModel.isAgree()) {
                        termJson.put("agreement_yn", "Y");
                    } else {
                        termJson.put("agreement_yn", "N");
                    }
                    termListJson.put(termJson);
                }
            }

            requestBody.put("terms_list", termListJson);

            StoveProgress.createProgressBar(getActivity(), true);
            JsonObjectRequest request = StoveUtils.newStoveRequest(getContext(), StoveURL.STOVE_SERVER_URL_MEMBER_SET_TERMS, requestBody, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    StoveProgress.destroyProgressBar();
                    if (listener != null) {
                        // optInt returns 0 for a missing return_code, so a response without it
                        // counts as success. The popup flag and list are always false and null
                        // here.
                        listener.onAgreement(response.optInt("return_code") == 0, false, null);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    StoveProgress.destroyProgressBar();
                    error.printStackTrace();
                    if (listener != null) {
                        // A network error reports failure, which makes btnClickStartGame notify
                        // "Fail" and still finish.
                        listener.onAgreement(false, false, null);
                    }
                }
            });

            requestQueueAdd(getRequestQueue(), request);
        } catch (JSONException je) {
            // JSONException can only come from building the body; on this path no request is sent
            // and the listener is not called.
            je.printStackTrace();
        }
    }


    /**
     * 약관동의 - 게임시작 이벤트
     */
    private void btnClickStartGame(final ArrayList<TermModel> termList) {

        // Ids 20 and 1 post agreements and report a login or module result. 25 continues a join,
        // 22 opens registration, and any other id does nothing.
        if (mUIID == 20 || mUIID == 1) {
            // With no terms there is nothing to post, so success is reported immediately and the
            // screen closes.
            if (mTermCount == 0) {

                // A module call that is also a transfer answers through notifyRegisterModel; every
                // other case answers through StoveNotifier.notifyLogin.
                if (isModule && isTransfer) {
                    notifyRegisterModel(0, "Success");
                } else {
                    StoveNotifier.notifyLogin(getContext(), mRequestId, 0, "Success");
                }

                finish();

            } else {

                // Success and failure are reported the same way as above, and the fragment
                // finishes in either case.
                OnAgreementListener agreementListener = new OnAgreementListener() {
                    @Override
                    public void onAgreement(boolean isSuccess, boolean useGuestPushPopup, ArrayList<TermModel> termList) {
                        if (isModule && isTransfer) {
                            if (isSuccess) {
                                notifyRegisterModel(0, "Success");
                            } else {
                                notifyRegisterModel(-1, "Fail");
                            }
                        } else {
                            if (isSuccess) {
                                StoveNotifier.notifyLogin(getContext(), mRequestId, 0, "Success");
                            } else {
                                StoveNotifier.notifyLogin(getContext(), mRequestId, -1, "Fail");
                            }
                        }

                        finish();
                    }
                };

                if (this != null) {
                    requestSetMemberAgreement(termList, agreementListener);
                }
            }
        } else if (mUIID == 25) {

            // Join credentials come from the fragment arguments; getArguments() is assumed
            // non-null in this branch.
            final String requestId = getArguments().getString("stove_request_id");
            final String memberId = getArguments().getString("stove_member_id");
            final String passwd = getArguments().getString("stove_password");
            final int joinType = getArguments().getInt("stove_join_type");
            String emailVerify = getArguments().getString("stove_email_verify", "N");
            ArrayList<Bundle> terms = new ArrayList<>();
            // Uses the cached mTermList rather than the parameter. Each term becomes a Bundle
            // carrying type, sequence and a Y or N flag.
            ArrayList<TermModel> termsList = mTermList;


            for (int i = 0; i < termsList.size(); i++) {
                Bundle term = new Bundle();
                TermModel termModel = termsList.get(i);
                term.putLong("term_type", termModel.getTerm_type());
                term.putLong("term_seq", termModel.getTerm_seq());
                term.putString("agreement_yn", termModel.isAgree() ? "Y" : "N");

                terms.add(term);
            }


            String email = "";
            String accountId = "";
            String age = "";
            // The user info may arrive as a Bundle or as a UserInfo. Age is only taken from the
            // Bundle form and stays "" for UserInfo.
            if (getArguments().containsKey("stove_user_info")) {
                Object objUserInfo = getArguments().get("stove_user_info");
                if (objUserInfo instanceof Bundle) {
                    Bundle userInfo = (Bundle) objUserInfo;
                    email = userInfo.getString("email");
                    accountId = userInfo.getString("account_id");
                    age = userInfo.getString("age");
                } else if (objUserInfo instanceof UserInfo) {
                    UserInfo userInfo = (UserInfo) objUserInfo;
                    email = userInfo.getEmail();
                    accountId = userInfo.getAccount_id();
                }
            }

            // Join type 1 moves on to JoinFragment with the agreed terms. is_launch_ui chooses a
            // plain replace or a replace that also pops the back stack.
            if (joinType == 1) {
                Bundle extras = new Bundle();
                extras.putBoolean("enable_auth_credentials", true);

                JoinFragment fragment = new JoinFragment();
                if (fragment != null) {
                    fragment.setArguments(extras);
                }
                if (fragment != null) {
                    fragment.setTermsList(terms);
                }

                boolean isMainLaunch = getArguments().getBoolean("is_launch_ui", false);
                if (fragment != null) {
                    fragment.setIsMainLaunch(isMainLaunch);
                }

                if (!TextUtils.isEmpty(mAge)) {
                    String age2 = mAge;
                    if (fragment != null) {
                        fragment.setmAge(age2);
                    }
                }

                if (getArguments().getBoolean("is_launch_ui", false)) {
                    int palmple_container = R.id.palmple_container;
                    if (this != null) {
                        replaceFragment(palmple_container, fragment);
                    }
                } else {
                    int palmple_container = R.id.palmple_container;
                    String name = UserAgreeNewFragment.class.getName();
                    if (this != null) {
                        replaceFragmentWithPopBackStack(palmple_container, fragment, name);
                    }
                }
            } else if (joinType == 0) {
                // Join type 0 sends the term agreements straight to a guest join through the
                // presenter.
                mPresenter.setUseUI(true);
                mPresenter.requestGuestJoin(terms);
            } else {
                // Every other join type sends a member join with the credentials, user info, terms
                // and any linked account list. The response is handled below.
                ArrayList<FbAccountInfo> fbAccountList = getArguments().getParcelableArrayList("stove_fb_account_info");

                mPresenter.requestJoin(memberId, passwd, joinType, email, accountId, age, isTransfer ? 1 : 0, emailVerify, terms, fbAccountList, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        StoveProgress.destroyProgressBar();
                        String returnMessage = response.optString("return_message");
                        int returnCode = response.optInt("return_code");
                        if (returnCode == 0) {
                            AccountInfo accountInfo = null;

                            JSONObject jsonAccInfo = response.optJSONObject("account_info");
                            if (jsonAccInfo != null) {
                                accountInfo = StoveGson.gson.fromJson(jsonAccInfo.toString(), AccountInfo.class);

                                // A transfer stores the whole response through the presenter. A
                                // normal join stores the parsed account and tokens.
                                if (isTransfer) {
                                    mPresenter.saveTransferInfo(response);
                                } else {
                                    // expires_in must be numeric text: optString gives "" when it
                                    // is missing, and Long.parseLong throws on that.
                                    mPresenter.saveLoginInfo(accountInfo, Long.parseLong(response.optString("expires_in")), response.optString("access_token"), response.optString("refresh_token"));
                                }
                            }

                            // When checkNotice returns false, a transfer goes on to
                            // requestTransfer and a normal join reports the login with the parsed
                            // account.
                            if (!checkNotice(returnMessage, response)) {
                                if (isTransfer) {
                                    requestTransfer();
                                } else {
                                    notifyLogin(getActivity(), requestId, returnCode, returnMessage, accountInfo);
                                }
                            }

                        } else if (returnCode == 10124) {
                            //이미 존재하는 이메일

                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            // For return code 10124 the positive button retries as a login with
                            // the same id, password and join type. The negative button has no
                            // listener, so it only closes the dialog.
                            builder.setMessage(R.string.register_alert_error_emailexist);
                            builder.setCancelable(false);
                            builder.setPositiveButton(R.string.register_alert_error_emailexist_button_login, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    ArrayList<FbAccountInfo> fbAccountList = getArguments().getParcelableArrayList("stove_fb_account_info");
                                    mPresenter.requestLogin(requestId, memberId, passwd, joinType, fbAccountList);
                                    dialog.dismiss();

                                }
                            }).setNegativeButton(R.string.register_alert_error_emailexist_button_anotheremail, null);

                            builder.show();
                        } else {
                            //ERROR
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            // Any other non-zero code shows the server's return_message with a
                            // single confirm button.
                            builder.setMessage(returnMessage);
                            builder.setCancelable(false);
                            builder.setPositiveButton(R.string.register_ui_button_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                        }
                    }
                });
            }

        } else if (mUIID == 22) {

            String requestId = getArguments().getString("stove_request_id");
            // This local isTransfer comes from the arguments with a false default and hides the
            // field of the same name.
            boolean isTransfer = getArguments().getBoolean("stove_transfer", false);

            // Agreement flags are packed into Bundles the same way as in the join branch, one per
            // cached term.
            ArrayList<Bundle> list = new ArrayList<>();
            ArrayList<TermModel> termsList = mTermList;

            for (int i = 0; i < termsList.size(); i++) {
                TermModel termModel = termsList.get(i);

                Bundle term = new Bundle();
                term.putLong("term_type", termModel.getTerm_type());
                term.putLong("term_seq", termModel.getTerm_seq());
                term.putString("agreement_yn", termModel.isAgree() ? "Y" : "N");

                list.add(term);
            }

            RegisterFragment fragment = new RegisterFragment();
            if (fragment != null) {
                fragment.setRequestId(requestId);
            }
            if (fragment != null) {
                fragment.setTermsList(list);
            }
            if (fragment != null) {
                fragment.setTransferModuleUseUI(mTransferModuleUseUI);
            }

            // A transfer registers in CONNECT mode; otherwise the register screen uses LOAD.
            if (isTransfer) {
                if (fragment != null) {
                    fragment.setLoadType(LoadAccountFragment.LoadType.CONNECT);
                }
            } else {
                if (fragment != null) {
                    fragment.setLoadType(LoadAccountFragment.LoadType.LOAD);
                }
            }

            int palmple_container = R.id.palmple_container;
            String name = UserAgreeNewFragment.class.getName();

            if (this != null) {
                replaceFragmentWithPopBackStack(palmple_container, fragment, name);
            }
        }
    }


    /**
     * 이용 약관을 요청한다.
     */
    private void requestTerms() {

        // 약관이 없으면 요청
        if (mTermList == null) {

            // mTermList is set to an empty list before the fetch, so a second call while the
            // request is pending takes the else branch and draws an empty, invisible card instead
            // of fetching again.
            mTermList = new ArrayList<>();

            OnAgreementListener agreementListener = new OnAgreementListener() {
                @Override
                public void onAgreement(boolean isSuccess, boolean useGuestPushPopup, ArrayList<TermModel> termList) {
                    if (isSuccess && termList != null) {

                        mTermList = termList;
                        //필수 동의에 필요한 체크박스가 있으면 버튼 비활성
                        boolean isOption = true;

                        // isOption stays true only if no term has require_yn "Y", compared without
                        // case. The button then starts enabled.
                        for (TermModel model : termList) {
                            if ("Y".equalsIgnoreCase(model.getRequire_yn())) {
                                isOption = false;
                                break;
                            }
                        }

                        // In simple mode an empty list goes straight to the start action.
                        // Otherwise the detach and attach re-run onCreateView so the inflated
                        // simple layout replaces the bare FrameLayout.
                        if (isSimpleUserAgree) {
                            if (termList.size() == 0) {
                                mTermCount = 0;
                                btnClickStartGame(mTermList);
                            } else {

                                // 간단 약관 화면으로 다시 그리기 위해 detach 후 attach
                                final FragmentTransaction ft = getFragmentManager().beginTransaction();
                                fragmentTransactionAttach(fragmentTransactionDetach(ft, UserAgreeNewFragment.this), UserAgreeNewFragment.this).commit();

                            }
                            return;
                        }

                        // Card mode draws the frame first so that layoutBody, btGameStart and
                        // mSlParent exist before they are used below.
                        layoutInit(flBaseLayout);

                        mSlParent.setVisibility(mTermCount == 0 ? View.INVISIBLE : View.VISIBLE);

                        // 게스트 푸시 동의 팝업
                        if (useGuestPushPopup) {

                            mTermCount = 0;

                            mSlParent.setVisibility(View.INVISIBLE);
                            dialogPushAgree(mTermList);

                        } else {

                            btGameStart.setEnabled(isOption);
                            btGameStart.setText(R.string.useragree_ui_button_agree);
                            mSlParent.setVisibility(View.VISIBLE);

                            // An empty list hides the card and continues without user input; for
                            // ids 20 and 1 that reports success and finishes.
                            if (termList.size() == 0) {
                                mTermCount = 0;
                                mSlParent.setVisibility(View.INVISIBLE);
                                btnClickStartGame(mTermList);
                            } else {

                                // Exactly one term gets the checkbox and web view layout for the
                                // current orientation; two or more use the adapter list.
                                if (termList.size() == 1) {
                                    if (isNowLandscape()) {
                                        createTermsLandscapeOne(layoutBody, termList);
                                    } else {
                                        createTermsPortrateOne(layoutBody, termList);
                                    }
                                } else {
                                    createTermsLayoutOther(layoutBody, termList);
                                }
                            }
                        }

                    } else {

                        // A failed fetch or a null list reports a failed login and closes,
                        // whatever the UI id.
                        StoveNotifier.notifyLogin(getContext(), mRequestId, -1, "Fail");
                        finish();
                    }
                }
            };

            if (this != null) {
                requestMemberGetTerms(agreementListener);
            }

        } else if (!isSimpleUserAgree) {
            // 약관정보를 가지고 있는 경우는 뷰만 새로 생성

            layoutInit(flBaseLayout);

            // Redraw from the cache (for example after a rotation). Unlike the fetch path, this
            // does not show the guest popup again or change the button's text.
            if (mTermList.size() == 0) {
                mTermCount = 0;
                mSlParent.setVisibility(View.INVISIBLE);
            } else {

                if (mTermList.size() == 1) {
                    if (isNowLandscape()) {
                        createTermsLandscapeOne(layoutBody, mTermList);
                    } else {
                        createTermsPortrateOne(layoutBody, mTermList);
                    }
                } else {
                    createTermsLayoutOther(layoutBody, mTermList);
                }
            }
        }
    }

    /**
     * 푸시 전체 동의 flag여부에 따른 토스트 이벤트
     */
    public void termsAllPushAgreeToast(boolean isCheck) {
        // A local formatter with the same pattern hides the field, so this method also works when
        // called from outside.
        SimpleDateFormat mDateFormat = new SimpleDateFormat(getString(R.string.useragree_date_format));
        String nowDatetime = mDateFormat.format(new Date());

        if (isCheck) {
            String push = "";
            String nigthPush = "";
            String msg = "";
            //전체 동의
            push = getString(R.string.useragree_alert_push_pushagree_on, nowDatetime);
            nigthPush = getString(R.string.useragree_alert_push_nightpushagree_on, nowDatetime);
            // Both day and night messages are joined with a blank line into one short toast.
            msg = push + "\n\n" + nigthPush;
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        } else {
            String push = "";
            String nigthPush = "";
            String msg = "";
            //전체 해제
            push = getString(R.string.useragree_alert_push_pushagree_off, nowDatetime);
            nigthPush = getString(R.string.useragree_alert_push_nightpushagree_off, nowDatetime);
            msg = push + "\n\n" + nigthPush;
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 계정 전환 확인 요청
     */
    private void requestTransfer() {
        StoveProgress.createProgressBar(getActivity(), false);
        // Only these two load types start a check through the presenter.
        if (mLoadType == LoadAccountFragment.LoadType.CONNECT) {
            mPresenter.requestTransferCheck();
        } else if (mLoadType == LoadAccountFragment.LoadType.CONNECT_CHARACTER) {
            mPresenter.requestCharacterOverwriteCheck();
        }
    }

    /**
     * module Notify
     */
    private void notifyRegisterModel(int returnCode, String returnMessage) {
        AccountInfo accInfo = Stove.getAccountInfo();

        // The success path needs a stored account as well as returnCode 0; otherwise a failure
        // BaseResult is sent and a developer toast shows the code and message.
        if (accInfo != null && returnCode == 0) {

            // The refresh token and account type are saved for the next launch before the result
            // is built.
            StoveShare.setLoginRefreshToken(getActivity(), accInfo.getRefresh_token());
            StoveShare.setLoginType(getActivity(), accInfo.getAccount_type());

            LoginInfo loginInfo = new LoginInfo();
            loginInfo.setAccountType(accInfo.getAccount_type());

            // Types 1, 10, 2, 9 and 6 are added to the recent login list, and type 0 stores a
            // guest refresh token instead. Any other type stores nothing extra.
            switch (accInfo.getAccount_type()) {
                case 1:
                case 10:
                case 2:
                case 9:
                case 6:
                    StoveLoginInfoManager.addRecentLoginInfo(getActivity(), accInfo, true);
                    break;

                case 0:
                    StoveShare.setGuestRefreshToken(getActivity(), accInfo.getRefresh_token());
                    break;

                default:
                    break;
            }

            loginInfo.setMemberId(accInfo.getMemberId());
            loginInfo.setMemberNo(accInfo.getMember_no());
            loginInfo.setNickname(accInfo.getAccount_nickname());
            loginInfo.setProfileImgUrl(accInfo.getProfile_img_url());
            loginInfo.setGame_access_token(accInfo.getGame_access_token());
            loginInfo.setEmail(accInfo.getEmail());
            loginInfo.setEmail_verify_yn(accInfo.getEmail_verify_yn());

            // The success result carries the request id, return code 0 and the filled LoginInfo.
            // The failure results below use the same 36 and the same request id.
            RegisterModel registerModel = new RegisterModel(36, mRequestId, 0, "Success", loginInfo);
            try {
                JSONObject jsonObject = new JSONObject(StoveGson.gson.toJson(registerModel));
                // optString gives "" for a missing key, so ui_num is removed only when it is
                // present with a non-empty value.
                if (!jsonObject.optString("ui_num", "").equalsIgnoreCase("")) {
                    jsonObject.remove("ui_num");
                }
                StoveNotifier.notifyResult(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                StoveNotifier.notifyBaseModel(new BaseResult(36, mRequestId, -1, "Fail"));
            }
        } else {
            StoveToast.showDevToast(getActivity(), "notifyRegisterModel", returnCode, returnMessage);
            StoveNotifier.notifyBaseModel(new BaseResult(36, mRequestId, -1, "Fail"));
        }
    }

    /**
     * 게스트 푸시 동의 팝업
     *
     * @param termList 약관 아이템
     */
    private void dialogPushAgree(final ArrayList<TermModel> termList) {

        final DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Positive marks every term "Y" and negative marks every term "N". Either way the
                // agreements are sent as a guest join.
                boolean isAgree = which == DialogInterface.BUTTON_POSITIVE;

                ArrayList<Bundle> terms = new ArrayList<Bundle>();

                for (int i = 0; i < termList.size(); i++) {
                    Bundle termBundle = new Bundle();
                    termBundle.putLong("term_type", termList.get(i).getTerm_type());
                    termBundle.putLong("term_seq", termList.get(i).getTerm_seq());
                    termBundle.putString("agreement_yn", isAgree ? "Y" : "N");
                    terms.add(termBundle);
                }
                mPresenter.setUseUI(true);
                mPresenter.requestGuestJoin(terms);
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.login_autoguest_pushagree, StoveUtils.getAppLabel(getActivity())));
        builder.setPositiveButton(R.string.login_autoguest_pushagree_button_yes, dialogListener);
        builder.setNegativeButton(R.string.login_autoguest_pushagree_button_no, dialogListener);
        // The dialog cannot be cancelled, so the user must answer it for the guest join to go
        // ahead.
        builder.setCancelable(false);
        builder.show();
    }

    // endregion


    public void onBackPressed() {
        // Only acts in simple mode while the close button is visible. Card mode, and simple mode
        // for ids other than 25 and 22, ignore the press.
        if (isSimpleUserAgree) {
            if (mBtBack.isShown()) {
                // A module call closes the screen. Otherwise one back-stack entry is popped, and
                // if there is none the screen closes.
                if (isModule) {

                    if (this != null) {
                        finish();
                    }
                } else {

                    if (getFragmentManager().getBackStackEntryCount() > 0) {
                        getFragmentManager().popBackStack();
                    } else {
                        finish();
                    }
                }
            }

        }
    }

    /**
     * Logs the call and, for a null intent, returns the empty String object that DexBridge
     * generates instead of calling getStringExtra. Otherwise getStringExtra returns null for an
     * absent key.
     */
    public static String intentGetStringExtra(Intent __instance, String name) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getStringExtra(Ljava/lang/String;)Ljava/lang/String;");
        if (__instance == null) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }

        return __instance.getStringExtra(name);
    }

    /**
     * Returns null without adding the request when DexBridge reports volley disabled. Otherwise
     * the add is timed between StartTimeStats start and stop calls and the queued request is
     * returned.
     */
    public static Request requestQueueAdd(RequestQueue __instance, Request request) {
        Logger.d("Volley|SafeDK: Call> Lcom/android/volley/RequestQueue;->add(Lcom/android/volley/Request;)Lcom/android/volley/Request;");
        if (!DexBridge.isSDKEnabled("com.android.volley"))
            return null;

        StartTimeStats.getInstance().startMeasure("com.android.volley", "Lcom/android/volley/RequestQueue;->add(Lcom/android/volley/Request;)Lcom/android/volley/Request;");
        Request localRequest = __instance.add(request);
        StartTimeStats.getInstance().stopMeasure("Lcom/android/volley/RequestQueue;->add(Lcom/android/volley/Request;)Lcom/android/volley/Request;");

        return localRequest;
    }

    /**
     * Logs the call, then creates the queue through Volley.newRequestQueue between StartTimeStats
     * start and stop measurements.
     */
    public static RequestQueue volleyNewRequestQueue(Context context) {
        Logger.d("Volley|SafeDK: Call> Lcom/android/volley/toolbox/Volley;->newRequestQueue(Landroid/content/Context;)Lcom/android/volley/RequestQueue;");
        // This returns null in the same disabled case. Every call builds a new queue, so the
        // fragment keeps one and reuses it.
        if (!DexBridge.isSDKEnabled("com.android.volley"))
            return null;

        StartTimeStats.getInstance().startMeasure("com.android.volley", "Lcom/android/volley/toolbox/Volley;->newRequestQueue(Landroid/content/Context;)Lcom/android/volley/RequestQueue;");
        RequestQueue localRequestQueue = Volley.newRequestQueue(context);
        StartTimeStats.getInstance().stopMeasure("Lcom/android/volley/toolbox/Volley;->newRequestQueue(Landroid/content/Context;)Lcom/android/volley/RequestQueue;");

        return localRequestQueue;
    }

    /**
     * Logs the call and returns the transaction unchanged for a null fragment; otherwise it chains
     * attach onto the same transaction.
     */
    private static FragmentTransaction fragmentTransactionAttach(FragmentTransaction __instance, Fragment fragment) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/support/v4/app/FragmentTransaction;->attach(Landroid/support/v4/app/Fragment;)Landroid/support/v4/app/FragmentTransaction;");
        if (fragment == null) {
            return __instance;
        }

        return __instance.attach(fragment);
    }

    /**
     * Same pattern as the attach wrapper. requestTerms nests detach inside attach so one commit
     * does both, which is what makes the fragment build its view again.
     */
    private static FragmentTransaction fragmentTransactionDetach(FragmentTransaction __instance, Fragment fragment) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/support/v4/app/FragmentTransaction;->detach(Landroid/support/v4/app/Fragment;)Landroid/support/v4/app/FragmentTransaction;");
        if (fragment == null) {
            return __instance;
        }

        return __instance.detach(fragment);
    }

}
