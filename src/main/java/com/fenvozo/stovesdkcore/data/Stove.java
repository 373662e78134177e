/*
 * Holds the SDK's process-wide session and configuration state in one lazily created singleton.
 * Callers reach that state only through static getters and setters and never hold the instance.
 * The three logout methods drop the instance and let getInstance build a fresh one. They then copy
 * back the market, company and start settings and a few flags, so the SDK stays initialized while
 * account data is lost. The access token and its expiry live in StoveShare storage, not on the
 * instance. The server clock offset and the character list are static fields, so an instance reset
 * leaves them untouched.
 */
package com.fenvozo.stovesdkcore.data;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.CharacterInfoList;
import com.fenvozo.stovesdkcore.models.UpdateInfo;
import com.fenvozo.stovesdkcore.utils.StoveServiceUtil;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class Stove {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance. It
     * is null until first use and is set back to null by each logout method and by destroy.
     */
    private static volatile Stove userInstance = null;

    private boolean isInitialize;
    private boolean isLogin;
    private boolean isUpdateCancel;
    private boolean isGuestLogin = false;
    private boolean isChangeUser = false;
    private boolean isReturnNotice = false;
    /**
     * Carried across a reset by logout and logoutWithHeartBeat but not by afterLogout, which
     * leaves it at the default 0.
     */
    private int loginAPIID;
    private String marketType = "GOOGLE_PLAY";
    private String company_image;
    private String company_id;
    private String company_name;
    private String sms_ad_policy_yn = "N";
    private String foreign_yn = "N";
    private String game_start_type = "";
    private String requestId;
    /**
     * Added to System.currentTimeMillis() in getNewExpiresTime, so it is read as milliseconds.
     */
    private long expiresIn = 0;
    //서버와 단말기의 시간차이
    private static long serverIntervalTime = 0;
    private AccountInfo accountInfo;
    private String permCheckAction = null;
    private String permDenyMsg = null;
    private String world_id;
    private boolean isStovePermissionAuto = true;
    private int apiNumber;
    private int uiNumber;
    /**
     * Stays -1 until setParent_member_no is called, the same value getMemberNo returns when there
     * is no account.
     */
    private long parent_member_no = -1;

    private AccountInfo easyLoginAccountInfo = null;
    private UpdateInfo updateInfo;
    /**
     * Static rather than per instance, so it keeps its value when a logout replaces the singleton.
     */
    private static ArrayList<CharacterInfoList> characterInfoList = null;
    private JSONObject validateOrderInfo = null;

    private boolean restoreBilling = true;
    private boolean enableRestore = true;
    private boolean purchase_extra_log_send = true;//구매로그, 결제 프로세스 로그 전송 여부
    private boolean isStoveEventState = false;
    private boolean useStoveAlertDialog = false;

    /**
     * Filled with six path strings in getInstance. getStoveLinkType hands out this same mutable
     * set, so changes a caller makes are seen by every caller until the next reset.
     */
    private Set<String> stoveLinkType = new HashSet<>();

    /**
     * 스토브 시작모드설정
     */
    public static void setGuestLogin(boolean guestLogin) {
        getInstance().isGuestLogin = guestLogin;
    }
    public static void setEasyLoginAccInfo(AccountInfo accountInfo) {
        getInstance().easyLoginAccountInfo = accountInfo;
    }
    public static AccountInfo getEasyLoginAccInfo(){
        return getInstance().easyLoginAccountInfo;
    }
    public static boolean isGuestLogin() {
        return getInstance().isGuestLogin;
    }
    // stove permission 자동확인 여부
    public static boolean isStovePermissionAutoCheck() {
        return getInstance().isStovePermissionAuto;
    }

    public static void setStovePermissionAutoCheck(boolean jsonValue) {
        getInstance().isStovePermissionAuto = jsonValue;
    }


    public static void setPermCheckAction(String permCheckAction) {
        getInstance().permCheckAction = permCheckAction;
    }

    public static void setReturnNotice(boolean isReturnNotice) {
        getInstance().isReturnNotice = isReturnNotice;
    }

    public static boolean isReturnNotice() {
        return getInstance().isReturnNotice;
    }

    public static String getPermCheckAction() {
        return getInstance().permCheckAction;
    }

    public static void setPermDenyMsg(String permDenyMsg) {
        getInstance().permDenyMsg = permDenyMsg;
    }

    public static String getPermDenyMsg() {
        return getInstance().permDenyMsg;
    }

    public static void setChangeUser(boolean changeUser) {
        getInstance().isChangeUser = changeUser;
    }

    public static boolean getChangeUserMode() {
        return getInstance().isChangeUser;
    }

    public static void setExpiresIn(long expiresIn) {
        getInstance().expiresIn = expiresIn;
    }

    /**
     * Turns the relative lifetime into an absolute time. For example, with expiresIn 3600000 at
     * device time T the result is T + 3600000.
     */
    public static long getNewExpiresTime() {
        return System.currentTimeMillis() + getInstance().expiresIn;
    }

    /**
     * Stores the server clock minus the device clock. For example, server "1000500" at device time
     * 1000000 gives 500, which getServerTime later adds back. A null or non-numeric string throws
     * inside the try and resets the offset to 0, so getServerTime falls back to the device clock.
     */
    public static void setServerTime(String serverTime) {
        try {
            serverIntervalTime = Long.parseLong(serverTime) - System.currentTimeMillis();
        } catch (Exception e) {
            serverIntervalTime = 0;
        }
    }

    public static long getServerTime() {
        return System.currentTimeMillis() + serverIntervalTime;
    }

    /**
     * Double-checked locking: the set of link types is filled before the instance is assigned to
     * the volatile field, so another thread never sees a half-built instance. Every static
     * accessor goes through here, so any call after a reset quietly creates a new instance with
     * default values.
     */
    private static Stove getInstance() {
        if (userInstance == null) {
            synchronized (Stove.class) {
                if (userInstance == null) {
                    Stove instance = new Stove();
                    instance.stoveLinkType.add("/popup/auto");
                    instance.stoveLinkType.add("/popup/manual");
                    instance.stoveLinkType.add("/popup/gamenews");
                    instance.stoveLinkType.add("/popup/event");
                    instance.stoveLinkType.add("/community/open");
                    instance.stoveLinkType.add("/coupon");
                    userInstance = instance;
                }
            }
        }
        return userInstance;
    }

    public static AccountInfo getAccountInfo() {
        return getInstance().accountInfo;
    }

    public static void setAccountInfo(AccountInfo accountinfo) {
        getInstance().accountInfo = accountinfo;
    }

    public static void setUpdateInfo(UpdateInfo updateInfo) {
        getInstance().updateInfo = updateInfo;
    }

    /**
     * Returns the stored info only while isReturnNotice is true; otherwise it returns null even
     * after setUpdateInfo.
     */
    public static UpdateInfo getUpdateInfo() {
        UpdateInfo updateInfo = null;
        if (isReturnNotice())
            updateInfo = getInstance().updateInfo;
        return updateInfo;
    }

    /**
     * Reads from StoveShare storage through the context, so the token survives instance resets and
     * is not cleared by any logout method here.
     */
    public static String getAccessToken(Context context) {
        String token = StoveShare.getAccessToken(context);

        return token;
    }

    public static void setAccessToken(Context context, String token) {
        StoveShare.setAccessToken(context, token);
    }

    public static boolean isInitialize() {
        return getInstance().isInitialize;
    }

    public static void setInitialize(boolean isInit) {
        getInstance().isInitialize = isInit;
    }

    public static boolean isLogin() {
        return getInstance().isLogin;
    }

    public static void setLogin(boolean isLogin) {
        getInstance().isLogin = isLogin;
    }

    /**
     * Precondition: an account must have been set. Unlike getMemberNo, this getter has no -1
     * fallback for a null accountInfo.
     */
    public static int getAccountType() {
        return getInstance().accountInfo.getAccount_type();
    }

    public static long getMemberNo() {
        // Returns -1 when no account is set, so callers can test for "no member" without a null
        // check.
        return getInstance().accountInfo == null ? -1 : getInstance().accountInfo.getMember_no();
    }

    public static long getNickNameNo() {
        return getInstance().accountInfo == null ? -1 : getInstance().accountInfo.getNicknameNo();
    }

    public static String getNickName() {
        return getInstance().accountInfo.getAccount_nickname();
    }

    public static String getMemberId() {
        return getInstance().accountInfo.getMemberId();
    }

    public static String getProfileImgUrl() {
        return getInstance().accountInfo.getProfile_img_url();
    }

    /**
     * Returns an empty string when no account is set, otherwise whatever the AccountInfo holds.
     */
    public static String getRefreshToken() {
        String refreshToken = "";
        if (getInstance().accountInfo != null) {
            refreshToken = getInstance().accountInfo.getRefresh_token();
        }


        return refreshToken;
    }

    public static long getExpire_time(Context context) {
        return StoveShare.getAccessTokenExpireTime(context);
    }

    public static void setExpire_time(Context context, long time) {
        StoveShare.setAccessTokenExpireTime(context, time);
    }

    /**
     * For account type 2, signs out of Facebook first, initializing the Facebook SDK if it is not
     * ready. It then stops the heartbeat and rebuilds the singleton, keeping the company and
     * market settings, start type, return-notice flag and alert-dialog flag. Finally it removes
     * the stored login refresh token and session cookies. It calls getAccountType, so an account
     * must be set.
     */
    public static void afterLogout(Context context) {
        // 페이스북 계정이면 페이스북 로그아웃도 처리
        if (Stove.getAccountType() == 2) {
            if (!safedk_FacebookSdk_isInitialized_5835621ba990c666dff88592bc543c60()) {
                safedk_FacebookSdk_sdkInitialize_30f628b4f27e3eb2300f9d2a8064b4f0(context);
            }

            LoginManager manager = safedk_LoginManager_getInstance_4b1d8bdb43f6d62870100ed42d2413db();

            // The getInstance wrapper returns null when the Facebook SDK is disabled, and this
            // check skips logOut in that case.
            if (manager != null) {
                safedk_LoginManager_logOut_234ea7500bda47ee34074e2ccbed8215(manager);
            }
        }

        // Stops the heartbeat while the old session's state still exists, passing the application
        // context.
        StoveServiceUtil.getInstance().destroyHeartbeatService(context.getApplicationContext());

        // These values are read before the reset because the next getInstance call returns a new
        // instance with default values.
        String market = getInstance().marketType;
        String company = getInstance().company_name;
        String image = getInstance().company_image;
        String id = getInstance().company_id;
        String sms = getInstance().sms_ad_policy_yn;
        String foreign = getInstance().foreign_yn;
        String type = getInstance().game_start_type;
        boolean isReturnNotice = getInstance().isReturnNotice;
        boolean isUseStoveAlertDialog = getInstance().useStoveAlertDialog;

        // From here on, each getInstance() call returns the same newly created instance. That
        // instance has default fields and a freshly filled set of link types.
        userInstance = null;

        // Marked initialized so the SDK does not need a full initialize again after logout.
        getInstance().isInitialize = true;

        getInstance().marketType = market;
        getInstance().company_image = image;
        getInstance().company_id = id;
        getInstance().company_name = company;
        getInstance().sms_ad_policy_yn = sms;
        getInstance().foreign_yn = foreign;
        getInstance().game_start_type = type;

        getInstance().isReturnNotice = isReturnNotice;
        getInstance().useStoveAlertDialog = isUseStoveAlertDialog;

        StoveShare.removeLoginRefreshToken(context);
        StoveUtils.removeSessionCookies(context);
    }

    /**
     * Follows the same reset as afterLogout but has no Facebook step and also keeps loginAPIID. It
     * likewise clears the stored login refresh token and session cookies.
     */
    public static void logout(Context context) {
        StoveServiceUtil.getInstance().destroyHeartbeatService(context.getApplicationContext());

        String market = getInstance().marketType;
        String company = getInstance().company_name;
        String image = getInstance().company_image;
        String id = getInstance().company_id;
        String sms = getInstance().sms_ad_policy_yn;
        String foreign = getInstance().foreign_yn;
        String type = getInstance().game_start_type;
        int apiid = getInstance().loginAPIID;
        boolean isReturnNotice = getInstance().isReturnNotice;
        boolean isUseStoveAlertDialog = getInstance().useStoveAlertDialog;

        userInstance = null;

        getInstance().isInitialize = true;

        getInstance().marketType = market;
        getInstance().company_image = image;
        getInstance().company_id = id;
        getInstance().company_name = company;
        getInstance().sms_ad_policy_yn = sms;
        getInstance().foreign_yn = foreign;
        getInstance().game_start_type = type;

        getInstance().loginAPIID = apiid;
        getInstance().isReturnNotice = isReturnNotice;
        getInstance().useStoveAlertDialog = isUseStoveAlertDialog;

        StoveShare.removeLoginRefreshToken(context);
        StoveUtils.removeSessionCookies(context);
    }

    /**
     * Drops the instance without copying anything back, so the next access sees isInitialize false
     * and empty company settings. Stored tokens, cookies, the server offset and the character list
     * are left in place.
     */
    public static void destroy(Context context) {
        userInstance = null;
        StoveServiceUtil.getInstance().destroyHeartbeatService(context.getApplicationContext());
    }

    /**
     * Valid only when StoveShare holds a non-null token and its stored expiry, in milliseconds, is
     * later than the current device time.
     */
    public static boolean isValidAccessToken(Context context) {
        boolean isValid = false;

        if( StoveShare.getAccessToken(context) != null &&
                StoveShare.getAccessTokenExpireTime(context) > System.currentTimeMillis() ){
            isValid = true;
        }

        return isValid;
    }

    public static void setUpdateCancel(boolean isUpdateCancel) {
        getInstance().isUpdateCancel = isUpdateCancel;
    }
    public static boolean getUpdateCancelState(){
        return getInstance().isUpdateCancel;
    }


    /**
     * Keeps the same fields as logout, but leaves the stored refresh token and session cookies in
     * place. It stops the heartbeat only after the reset.
     */
    public static void logoutWithHeartBeat(Context context) {
        String market = getInstance().marketType;
        String company = getInstance().company_name;
        String image = getInstance().company_image;
        String id = getInstance().company_id;
        String sms = getInstance().sms_ad_policy_yn;
        String foreign = getInstance().foreign_yn;
        String type = getInstance().game_start_type;
        int apiid = getInstance().loginAPIID;
        boolean isReturnNotice = getInstance().isReturnNotice;
        boolean isUseStoveAlertDialog = getInstance().useStoveAlertDialog;

        userInstance = null;
        getInstance().accountInfo = null;

        getInstance().isInitialize = true;

        getInstance().marketType = market;
        getInstance().company_image = image;
        getInstance().company_id = id;
        getInstance().company_name = company;
        getInstance().sms_ad_policy_yn = sms;
        getInstance().foreign_yn = foreign;
        getInstance().game_start_type = type;

        getInstance().loginAPIID = apiid;
        getInstance().isReturnNotice = isReturnNotice;
        getInstance().useStoveAlertDialog = isUseStoveAlertDialog;

        StoveServiceUtil.getInstance().destroyHeartbeatService(context.getApplicationContext());
    }

    public static String getMarketType() {
        return getInstance().marketType;
    }

    public static void setMarketType(String type) {
        getInstance().marketType = type;
    }

    public static void setCompanyInfo(String image, String name, String id, String sms, String foreign, String type) {
        getInstance().company_image = image;
        getInstance().company_name = name;
        getInstance().company_id = id;
        getInstance().sms_ad_policy_yn = sms;
        getInstance().foreign_yn = foreign;
        getInstance().game_start_type = type;
    }

    public static String getCompanyImageUrl() {
        return getInstance().company_image;
    }

    public static String getCompanyName() {
        return getInstance().company_name;
    }

    public static String getCompanyId() {
        return getInstance().company_id;
    }

    public static String getSmsPolicyYn() {
        return getInstance().sms_ad_policy_yn;
    }

    public static String getGameStartType() {
        return getInstance().game_start_type;
    }

    /**
     * A null or empty start type counts as "normal". The comparison is done in lower case, so
     * "Guest" and "GUEST" both return true.
     */
    public static boolean isGuestStartMode(){
        String gameGuestType = getInstance().game_start_type;

        if (TextUtils.isEmpty(gameGuestType)) {
            gameGuestType = "normal";
        }
        gameGuestType = gameGuestType.toLowerCase();
        return (gameGuestType.equals("guest"));
    }

    public static int getLoginAPIId() {
        return getInstance().loginAPIID;
    }

    public static void setLoginAPIID(int id) {
        getInstance().loginAPIID = id;
    }

    public static long getParent_member_no() {
        return getInstance().parent_member_no;
    }

    public static void setParent_member_no(long parent_member_no) {
        getInstance().parent_member_no = parent_member_no;
    }

    public static String getWorld_id() { return getInstance().world_id; }

    public static void setWorld_id(String worldId) { getInstance().world_id = worldId; }

    public static boolean canRestoreBilling() {
        return getInstance().restoreBilling;
    }

    public static void setRestoreBilling(boolean restoreBilling) {
        getInstance().restoreBilling = restoreBilling;
    }

    /**
     * getInstance() is called only to make sure the singleton exists; the list itself is static
     * and does not depend on it.
     */
    public static ArrayList<CharacterInfoList> getCharacterInfoList() {
        getInstance();
        return characterInfoList;
    }

    public static void setCharacterInfoList(ArrayList<CharacterInfoList> characterInfoList) {
        getInstance();
        Stove.characterInfoList = characterInfoList;
    }

    public static boolean getRestoreState() {
        return getInstance().enableRestore;
    }

    public static void setRestoreState(boolean restoreState) {
        getInstance().enableRestore = restoreState;
    }

    public static boolean getPurchaseExtraLog(){
        return getInstance().purchase_extra_log_send;
    }

    public static void setPurchase_extra_log_send(boolean purchase_extra_log_send){
        getInstance().purchase_extra_log_send = purchase_extra_log_send;
    }

    public static boolean getStoveEventState(){
        return getInstance().isStoveEventState;
    }

    public static void setStoveEventState(boolean isStoveEventState){
        getInstance().isStoveEventState = isStoveEventState;
    }

    public static boolean useStoveAlertDialog(){
        return getInstance().useStoveAlertDialog;
    }

    public static void setUseStoveAlertDialog(boolean useStoveAlertDialog){
        getInstance().useStoveAlertDialog = useStoveAlertDialog;
    }

    public static int getApiNumber(){
        return getInstance().apiNumber;
    }

    public static void setApiNumber(int _apiNumber){
        getInstance().apiNumber = _apiNumber;
    }

    public static String getRequestId(){
        return getInstance().requestId;
    }

    public static void setRequestId(String _requestId){
        getInstance().requestId = _requestId;
    }

    public static int getUiNumber(){
        return getInstance().uiNumber;
    }

    public static void setUiNumber(int _uiNumber){
        getInstance().uiNumber = _uiNumber;
    }

    public static Set<String> getStoveLinkType() {
        return getInstance().stoveLinkType;
    }

    public static JSONObject getValidateOrderInfo(){
        return getInstance().validateOrderInfo;
    }

    public static void setValidateOrderInfo(JSONObject validateOrderInfo){
        getInstance().validateOrderInfo = validateOrderInfo;
    }

    public static void clearValidateOrderInfo(){
        getInstance().validateOrderInfo = null;
    }

    /**
     * Logs the call. If the com.facebook SDK is disabled, it returns false at once, so afterLogout
     * then calls the sdkInitialize wrapper, which also returns early. Otherwise it times
     * FacebookSdk.isInitialized() with StartTimeStats.
     */
    public static boolean safedk_FacebookSdk_isInitialized_5835621ba990c666dff88592bc543c60() {
        Logger.d("Facebook|SafeDK: Call> Lcom/facebook/FacebookSdk;->isInitialized()Z");
        if (!DexBridge.isSDKEnabled("com.facebook")) {
            return false;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.facebook", "Lcom/facebook/FacebookSdk;->isInitialized()Z");
        boolean initialized = FacebookSdk.isInitialized();
        stats.stopMeasure("Lcom/facebook/FacebookSdk;->isInitialized()Z");
        return initialized;
    }

    /**
     * Does nothing when the com.facebook SDK is disabled. Otherwise it times
     * FacebookSdk.sdkInitialize(context).
     */
    public static void safedk_FacebookSdk_sdkInitialize_30f628b4f27e3eb2300f9d2a8064b4f0(Context context) {
        Logger.d("Facebook|SafeDK: Call> Lcom/facebook/FacebookSdk;->sdkInitialize(Landroid/content/Context;)V");
        if (!DexBridge.isSDKEnabled("com.facebook")) {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.facebook", "Lcom/facebook/FacebookSdk;->sdkInitialize(Landroid/content/Context;)V");
        FacebookSdk.sdkInitialize(context);
        stats.stopMeasure("Lcom/facebook/FacebookSdk;->sdkInitialize(Landroid/content/Context;)V");
    }

    /**
     * Returns null when the com.facebook SDK is disabled. Otherwise it returns
     * LoginManager.getInstance() and measures how long that takes.
     */
    public static LoginManager safedk_LoginManager_getInstance_4b1d8bdb43f6d62870100ed42d2413db() {
        Logger.d("Facebook|SafeDK: Call> Lcom/facebook/login/LoginManager;->getInstance()Lcom/facebook/login/LoginManager;");
        if (!DexBridge.isSDKEnabled("com.facebook")) {
            return null;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.facebook",
                "Lcom/facebook/login/LoginManager;->getInstance()Lcom/facebook/login/LoginManager;");
        LoginManager manager = LoginManager.getInstance();
        stats.stopMeasure("Lcom/facebook/login/LoginManager;->getInstance()Lcom/facebook/login/LoginManager;");
        return manager;
    }

    /**
     * Returns without logging out when the com.facebook SDK is disabled. Otherwise it times
     * manager.logOut().
     */
    public static void safedk_LoginManager_logOut_234ea7500bda47ee34074e2ccbed8215(LoginManager manager) {
        Logger.d("Facebook|SafeDK: Call> Lcom/facebook/login/LoginManager;->logOut()V");
        if (!DexBridge.isSDKEnabled("com.facebook")) {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.facebook", "Lcom/facebook/login/LoginManager;->logOut()V");
        manager.logOut();
        stats.stopMeasure("Lcom/facebook/login/LoginManager;->logOut()V");
    }
}
