/*
 * Holds every server URL of the SDK as a public static string. The static block fills each field
 * once with an empty host, so until the setting is loaded they hold bare paths such as
 * "/auth/login". initUrls must run after STOVE_HOST is set: it rebuilds every field from that host
 * and only then calls FeedBridge.initURL. Fields containing %s are format strings for
 * String.format: with host "h", the game push URL formatted with "1" gives "h/member/gamepush/1".
 * Fields ending in a slash get a path appended by the caller.
 */
package com.fenvozo.stovesdkcore;

/**
 * Server addresses of the SDK. The CDN hosts are known at class load (they pick where sdkconfig.json
 * is read); every other URL is built by initUrls() from the host that OnlineSetting resolved
 * (meta-data com.fenvozo.environmentHost, else the CDN host of com.fenvozo.environment), so one
 * setting points all of them at one server.
 */
public class StoveURL {

	/**
	 * Set at class load and not touched by buildUrls, so they stay the same whatever STOVE_HOST
	 * becomes.
	 */
	public static String STOVE_CDN_DEV_HOST = "https://dev-cdn.sdkhost.example";
	public static String STOVE_CDN_QA_HOST = "https://qa-cdn.sdkhost.example";
	public static String STOVE_CDN_SANDBOX_HOST = "https://sandbox-cdn.sdkhost.example";
	public static String STOVE_CDN_LIVE_HOST = "https://cdn.sdkhost.example";

	/**
	 * Set by OnlineSetting when it resolves the host of sdkconfig.json.
	 */
	public static String STOVE_HOST;

	// auth
	public static String STOVE_SERVER_API_AUTH_INITIALIZE;
	public static String STOVE_SERVER_API_AUTH_AUTO_LOGIN;
	public static String STOVE_SERVER_API_AUTH_LOGIN;
	public static String STOVE_SERVER_API_AUTH_JOIN;
	public static String STOVE_SERVER_API_AUTH_VAILD_CHARACTER;
	public static String STOVE_SERVER_API_AUTH_VALID_ACCOUNT;
	public static String STOVE_SERVER_API_AUTH_CHECK_USE_GAME;
	public static String STOVE_SERVER_API_AUTH_FRAGMENT_COMPLETE;
	public static String STOVE_SERVER_API_AUTH_HEARTBEAT;
	public static String STOVE_SERVER_API_AUTH_ACCESS_TOKEN;
	public static String STOVE_SERVER_API_AUTH_REFRESH_ACCESS_TOKEN;
	public static String STOVE_SERVER_API_AUTH_GAME_ACCESS_TOKEN;
	public static String STOVE_SERVER_API_AUTH_LOGOUT;
	public static String STOVE_SERVER_API_AUTH_CHANGE_PASSWD;
	public static String STOVE_SERVER_API_TEMPCODE;
	public static String STOVE_SERVER_API_AUTHCODE;
	public static String STOVE_SERVER_API_VALID_REGISTER;
	public static String STOVE_SERVER_URL_AUTH_WAKEUP;

	// member
	public static String STOVE_SERVER_API_MEMBER_INFO;
	public static String STOVE_SERVER_API_MEMBER_LINK_ACCOUNT_CHECK;
	public static String STOVE_SERVER_API_MEMBER_LINK_ACCOUNT;
	public static String STOVE_SERVER_API_MEMBER_CHARACTER_OVERWRITE_CHECK;
	public static String STOVE_SERVER_API_MEMBER_CHARACTER_OVERWRITE;
	public static String STOVE_SERVER_API_MEMBER_UNREGISTER;
	public static String STOVE_SERVER_API_MEMBER_CHECK_PASSWORD;
	public static String STOVE_SERVER_API_MEMBER_FIND_PASSWORD;
	public static String STOVE_SERVER_API_MEMBER_VERIFY_EMAIL;
	public static String STOVE_SERVER_API_MEMBER_GET_PUSH;
	public static String STOVE_SERVER_API_MEMBER_SET_PUSH;
	public static String STOVE_SERVER_API_GAME_PUSH;
	public static String STOVE_SERVER_URL_MEMBER_UNREGISTER_CANCEL;
	public static String STOVE_SERVER_URL_MEMBER_CERTIFIED_EMAIL;
	public static String STOVE_SERVER_URL_TR_MEMBER_CERTIFIED_EMAIL;
	public static String STOVE_SERVER_URL_MEMBER_CROSS_PROMOTION;
	public static String STOVE_SERVER_URL_MEMBER_GET_TERMS;
	public static String STOVE_SERVER_URL_MEMBER_SET_TERMS;
	public static String STOVE_SERVER_URL_MEMBER_PUSHINFO;
	public static String STOVE_SERVER_URL_MEMBER_REGISTER;
	public static String STOVE_SERVER_URL_MEMBER_SET_PASSWORD;

	// billing
	public static String STOVE_SERVER_API_BILLING_MARKET_GAME_LIST;
	public static String STOVE_SERVER_API_BILLING_ITEM_INFO;
	public static String STOVE_SERVER_API_BILLING_ORDER;
	public static String STOVE_SERVER_API_BILLING_MYCARD_ORDER;
	public static String STOVE_SERVER_API_BILLING_CONFIRM_ORDER;
	public static String STOVE_SERVER_API_BILLING_CONFIRM_ORDER_GIFT;
	public static String STOVE_SERVER_API_BILLING_VALIDATE_ORDER;
	public static String STOVE_SERVER_URL_ORDER_SUBSCRIBE;
	public static String MYCARD_WEB_BILLING_URL;

	// friends, profiles, stats, online access token
	public static String STOVE_SERVER_API_REQUEST_GAME_FRIEND_LIST;
	public static String STOVE_SERVER_API_REQUEST_QUICK_FRIEND_INVITE;
	public static String STOVE_SERVER_ISSUE_ONLINE_ACCESSTOKEN_URL;
	public static String REFRESH_ONLINE_ACCESSTOKEN_URL;
	public static String STOVE_SERVER_URL_PLAYER_PROFILE;
	public static String STOVE_SERVER_URL_PLAYER_PROFILE_CHARACTER;
	public static String STOVE_SERVER_URL_STATS;

	// sdk web
	public static String STOVE_SERVER_API_SDKWEB_POPUPNOTICE_AUTO;
	public static String STOVE_SERVER_API_SDKWEB_POPUPNOTICE_MANUAL;
	public static String STOVE_SERVER_API_SDKWEB_POPUPNOTICE_ADS;
	public static String STOVE_SERVER_URL_SDKWEB_COMMUNITY_URL;
	public static String STOVE_SERVER_URL_SDKWEB_RESOURCE;
	public static String STOVE_SERVER_URL_SDKWEB_EVENT;
	public static String STOVE_SERVER_URL_SDKWEB_COUPON;
	public static String STOVE_SERVER_URL_SDKWEB_FAQ;
	public static String STOVE_SERVER_URL_SDKWEB_GAMENEWS;
	public static String STOVE_SERVER_URL_SDKWEB_INQUIRY;
	public static String STOVE_SERVER_URL_SDKWEB_FREECHARGE;
	public static String STOVE_SERVER_URL_SDKWEB_INVITE;
	public static String STOVE_SERVER_URL_SDKWEB_OFFERWALL;
	public static String ONLINE_MEMBER_UNREGIST_URL;

	static {
		// no field is null before the setting is loaded
		buildUrls("");
	}

	/**
	 * Can be called again: each call overwrites every URL field with the current host, so changing
	 * STOVE_HOST and calling it again moves all of them together.
	 */
	public static void initUrls() {
		// A null host falls back to "", giving the same bare paths as the static block.
		buildUrls(STOVE_HOST == null ? "" : STOVE_HOST);
		// Runs after the rebuild, so anything it reads from these fields already carries the new
		// host.
		FeedBridge.getInstance().initURL();
	}

	private static void buildUrls(String host) {
		// Every trailing slash is cut so that joining with paths that start with "/" does not
		// double it: host "h//" becomes "h", and the login URL becomes "h/auth/login".
		while (host.endsWith("/")) {
			host = host.substring(0, host.length() - 1);
		}

		// Each assignment below is the host plus a fixed path. No field depends on another, so
		// their order here does not matter.
		STOVE_SERVER_API_AUTH_INITIALIZE = host + "/auth/initialize";
		STOVE_SERVER_API_AUTH_AUTO_LOGIN = host + "/auth/autologin";
		STOVE_SERVER_API_AUTH_LOGIN = host + "/auth/login";
		STOVE_SERVER_API_AUTH_JOIN = host + "/auth/join";
		STOVE_SERVER_API_AUTH_VAILD_CHARACTER = host + "/auth/character/valid";
		STOVE_SERVER_API_AUTH_VALID_ACCOUNT = host + "/auth/account/valid";
		STOVE_SERVER_API_AUTH_CHECK_USE_GAME = host + "/auth/game/check";
		STOVE_SERVER_API_AUTH_FRAGMENT_COMPLETE = host + "/auth/fragment/complete";
		STOVE_SERVER_API_AUTH_HEARTBEAT = host + "/auth/heartbeat";
		STOVE_SERVER_API_AUTH_ACCESS_TOKEN = host + "/auth/token";
		STOVE_SERVER_API_AUTH_REFRESH_ACCESS_TOKEN = host + "/auth/token/refresh";
		STOVE_SERVER_API_AUTH_GAME_ACCESS_TOKEN = host + "/auth/token/game";
		STOVE_SERVER_API_AUTH_LOGOUT = host + "/auth/logout";
		// Unlike the other auth entries, this one sits under /web, like ONLINE_MEMBER_UNREGIST_URL
		// at the end.
		STOVE_SERVER_API_AUTH_CHANGE_PASSWD = host + "/web/password/change";
		STOVE_SERVER_API_TEMPCODE = host + "/auth/app/tempcode";
		STOVE_SERVER_API_AUTHCODE = host + "/auth/app/authcode";
		STOVE_SERVER_API_VALID_REGISTER = host + "/auth/register/valid";
		STOVE_SERVER_URL_AUTH_WAKEUP = host + "/auth/wakeup";

		STOVE_SERVER_API_MEMBER_INFO = host + "/member/info";
		STOVE_SERVER_API_MEMBER_LINK_ACCOUNT_CHECK = host + "/member/link/check";
		STOVE_SERVER_API_MEMBER_LINK_ACCOUNT = host + "/member/link";
		STOVE_SERVER_API_MEMBER_CHARACTER_OVERWRITE_CHECK = host + "/member/character/overwrite/check";
		STOVE_SERVER_API_MEMBER_CHARACTER_OVERWRITE = host + "/member/character/overwrite";
		STOVE_SERVER_API_MEMBER_UNREGISTER = host + "/member/unregister";
		STOVE_SERVER_API_MEMBER_CHECK_PASSWORD = host + "/member/password/check";
		STOVE_SERVER_API_MEMBER_FIND_PASSWORD = host + "/member/password/find";
		STOVE_SERVER_API_MEMBER_VERIFY_EMAIL = host + "/member/email/verify";
		// Reading and setting push share one path; nothing in this class tells the two apart.
		STOVE_SERVER_API_MEMBER_GET_PUSH = host + "/member/push";
		STOVE_SERVER_API_MEMBER_SET_PUSH = host + "/member/push";
		// %s: "0" or "1"
		STOVE_SERVER_API_GAME_PUSH = host + "/member/gamepush/%s";
		STOVE_SERVER_URL_MEMBER_UNREGISTER_CANCEL = host + "/member/unregister/cancel";
		// the member number is appended
		STOVE_SERVER_URL_MEMBER_CERTIFIED_EMAIL = host + "/member/email/certified/";
		// Ends in a slash like the field above, so whatever is appended follows it directly.
		STOVE_SERVER_URL_TR_MEMBER_CERTIFIED_EMAIL = host + "/member/email/certified/tr/";
		STOVE_SERVER_URL_MEMBER_CROSS_PROMOTION = host + "/member/crosspromotion";
		// "/<flag>/<version>/<lang>?market_game_id=&term_type=" is appended
		STOVE_SERVER_URL_MEMBER_GET_TERMS = host + "/member/terms";
		STOVE_SERVER_URL_MEMBER_SET_TERMS = host + "/member/terms/agree";
		STOVE_SERVER_URL_MEMBER_PUSHINFO = host + "/member/pushinfo";
		STOVE_SERVER_URL_MEMBER_REGISTER = host + "/member/register";
		// Setting a password uses the bare /member/password base, while checking and finding add a
		// suffix to the same base.
		STOVE_SERVER_URL_MEMBER_SET_PASSWORD = host + "/member/password";

		STOVE_SERVER_API_BILLING_MARKET_GAME_LIST = host + "/billing/items";
		STOVE_SERVER_API_BILLING_ITEM_INFO = host + "/billing/item";
		STOVE_SERVER_API_BILLING_ORDER = host + "/billing/order";
		STOVE_SERVER_API_BILLING_MYCARD_ORDER = host + "/billing/mycard/order";
		STOVE_SERVER_API_BILLING_CONFIRM_ORDER = host + "/billing/order/confirm";
		STOVE_SERVER_API_BILLING_CONFIRM_ORDER_GIFT = host + "/billing/order/confirm/gift";
		STOVE_SERVER_API_BILLING_VALIDATE_ORDER = host + "/billing/order/validate";
		// Subscription orders share the /billing/order base with the order, confirm and validate
		// URLs.
		STOVE_SERVER_URL_ORDER_SUBSCRIBE = host + "/billing/order/subscribe";
		// %s: auth code
		MYCARD_WEB_BILLING_URL = host + "/billing/mycard/pay?auth_code=%s";

		// %s: game id, member number, nickname number
		STOVE_SERVER_API_REQUEST_GAME_FRIEND_LIST = host + "/friends/%s/%s/%s";
		// %s: game id
		STOVE_SERVER_API_REQUEST_QUICK_FRIEND_INVITE = host + "/friends/%s/invite";
		// %s: member number
		STOVE_SERVER_ISSUE_ONLINE_ACCESSTOKEN_URL = host + "/online/token/%s";
		// Has no placeholder, unlike the issue URL above it, so it is used as it stands.
		REFRESH_ONLINE_ACCESSTOKEN_URL = host + "/online/token/refresh";
		STOVE_SERVER_URL_PLAYER_PROFILE = host + "/profile";
		// %s: character id
		STOVE_SERVER_URL_PLAYER_PROFILE_CHARACTER = host + "/profile/character/%s";
		// %s: character id
		STOVE_SERVER_URL_STATS = host + "/stats/%s";

		// The popup notice URLs differ in form: auto and ads are complete, while the manual one
		// ends in a slash and gets popupnotice_param appended.
		STOVE_SERVER_API_SDKWEB_POPUPNOTICE_AUTO = host + "/sdkweb/popup/auto";
		// popupnotice_param is appended
		STOVE_SERVER_API_SDKWEB_POPUPNOTICE_MANUAL = host + "/sdkweb/popup/manual/";
		STOVE_SERVER_API_SDKWEB_POPUPNOTICE_ADS = host + "/sdkweb/popup/ads";
		// %s: game id, community type key
		STOVE_SERVER_URL_SDKWEB_COMMUNITY_URL = host + "/sdkweb/community/%s/%s";
		// The sdkweb page URLs from here on are fixed paths with no placeholder.
		STOVE_SERVER_URL_SDKWEB_RESOURCE = host + "/sdkweb/resource";
		STOVE_SERVER_URL_SDKWEB_EVENT = host + "/sdkweb/event";
		STOVE_SERVER_URL_SDKWEB_COUPON = host + "/sdkweb/coupon";
		STOVE_SERVER_URL_SDKWEB_FAQ = host + "/sdkweb/faq";
		STOVE_SERVER_URL_SDKWEB_GAMENEWS = host + "/sdkweb/gamenews";
		STOVE_SERVER_URL_SDKWEB_INQUIRY = host + "/sdkweb/inquiry";
		STOVE_SERVER_URL_SDKWEB_FREECHARGE = host + "/sdkweb/freecharge";
		STOVE_SERVER_URL_SDKWEB_INVITE = host + "/sdkweb/invite";
		STOVE_SERVER_URL_SDKWEB_OFFERWALL = host + "/sdkweb/offerwall";
		// Like the password change URL, this one sits under /web rather than under a feature path.
		ONLINE_MEMBER_UNREGIST_URL = host + "/web/member/unregister";
	}
}
