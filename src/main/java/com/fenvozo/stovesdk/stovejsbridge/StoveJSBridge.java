package com.fenvozo.stovesdk.stovejsbridge;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class StoveJSBridge {
	protected static final String TAG = StoveJSBridge.class.getSimpleName();
	public static final String KEY_ERROR = "error";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_CODE = "code";

	public static final String ACTION_GET_DEVICE_INFO = "getDeviceInfo"; //<Device> 기기 정보를 조회한다.
	public static final String ACTION_OPEN_FEED = "openFeed"; //<Feed> 커뮤니티 메인피드 화면을 오픈한다.
	public static final String ACTION_OPEN_MEMBER_PAGE = "openMemberPage"; //<Feed> 회원 마이페이지를 미러링 오픈한다.
	public static final String ACTION_OPEN_FEED_BY_TAGS = "openFeedsByTags"; //<Feed> 특정 태그를 가진 게시글 리스트 화면을 오픈한다.
	public static final String ACTION_OPEN_SHARE_SHEET = "openShareSheet"; //<Feed> Share sheet 를 오픈한다.
	public static final String ACTION_REQUEST_CHOOSE_MEDIA = "chooseMedia"; //<Feed> 프로필 이미지 업로드 시 이미지 선택을 위한 요청
	public static final String ACTION_REQUEST_ACCESS_TOKEN = "requestAccessToken"; //<Feed> 커뮤니티 accessToken을 요청
	public static final String ACTION_REQUEST_ACCESS_TOKEN_M = "requestAccessTokenM"; //<Feed> 커뮤니티 accessToken을 요청
	public static final String ACTION_GET_ACCESS_TOKEN = "getAccessToken";
	public static final String ACTION_CLOSE_COMMUNITY = "closeCommunity";	//<Feed> Feed close callback
	public static final String ACTION_REQUEST_SYNC_ACCESS_TOKEN = "syncAccessToken";	//<Feed> 로그아웃시 access token 갱신 요청
	public static final String ACTION_EXPIRE_TOKEN = "expireToken"; //<Feed> access token 더이상 유효하지 않음 요청
	public static final String ACTION_EXPIRE_TOKEN_NON_RELOAD = "expireTokenNonReload"; //<Feed> access token 더이상 유효하지 않음 요청
	public static final String ACTION_EXPIRE_STOVE_TOKEN = "expireStoveToken";
	public static final String ACTION_EXPIRE_STOVE_TOKEN_NON_RELOAD = "expireStoveTokenNonReload";
	public static final String ACTION_ENABLED_TOGGLE = "enabledToggle"; //<Feed> disabled 되었던 toggle 화면이 나타났을 때
	public static final String ACTION_OPEN_COMMUNITY = "openCommunity";// <Web> 커뮤니티 메인피드를 오픈한다.
	public static final String ACTION_CLOSE_WEBVIEW = "closeWebview";// <Web> 간편로그인 웹뷰를 종료함
	public static final String ACTION_PURCHASE_ITEM = "purchaseItem";// <Web> 상품 구매
	public static final String ACTION_CREATE_CARD = "createCard";
	public static final String ACTION_EDIT_CARD = "editCard";
	public static final String ACTION_REQUEST_TEMP_CARD_NO = "requestTempCardNo";	//임시 카드번호 요청
	public static final String ACTION_GET_PALMPLE_TICKET = "getPalmpleTicket";	//<Web> 파플티켓 요청
	public static final String ACTION_PALMPLE_LOGIN_INFO = "palmpleLoginInfo";	//<Web> 파플 로그인 정보 요청
	public static final String ACTION_DELETE_PALMPLE_LOGIN_INFO = "deletePalmpleLoginInfo";	//<Web> 파플 로그인 정보 삭제
	public static final String ACTION_CLOSE_BUTTON_VISIBILITY = "closeButtonVisibility";	//간편로그인 웹뷰 닫기버튼 노출 여부 설정
	public static final String ACTION_GET_GDS_INFO = "getGDSInfo";	//<Web> GDS 정보 요청
	public static final String ACTION_SEND_CUSTOM_ACTION = "sendCustomAction";	//<Web> Custom Action
	public static final String ACTION_FINISHED_TRANSFER = "finishedTransfer";	//<Web> Finished transfer
	public static final String ACTION_FOCUS_RESEARCH = "focusResearch";	//<NPS> Focus Research 을 실행한다
	public static final String ACTION_SENDING_DATA_TO_CLIENT = "sendingDataToClient";	//<NPS> Data를 Client로 전달한다.
	public static final String ACTION_OPEN_IMAGE_VIEWER = "openImageViewer";	//<Feed> 이미지 뷰어 오픈

	public static final String ACTION_DISMISS_KEYBOARD = "dismissKeyboard";	//<Web> 키보드를 제거한다.

	public static final String BRIDGE_KEYWORD = "_StoveJSBridge";

	private final Gson gson = new Gson();
	private StoveJSBridgeInterface bridgeInterface;

	private Map<String, Queue<String>> mapOfCallbackQueue = new HashMap<String, Queue<String>>();

	private WebView webView;

	@JavascriptInterface
	public String invokeSync(final String action, final String params) throws Throwable {
		String valueJSON = null;
		if (bridgeInterface != null) {
			Object valueObject = bridgeInterface.invokeSync(action, params);
			valueJSON = gson.toJson(valueObject);
		}
		return valueJSON;
	}

	@JavascriptInterface
	public void invoke(final String action, final String params, final String id) {
		Queue<String> callbackQueue = getCallbackQueue(action);
		callbackQueue.add(id);

		invoke(action, params);
	}

	private void invoke(final String action, final String params) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					if (bridgeInterface != null) {
						bridgeInterface.invoke(action, params);
					}
				} catch (Throwable throwable) {
					StoveLogger.e(TAG, "", throwable);
				}
			}
		};
		runnable.run();
	}

	public void callback(final String key, final Object error, final Object data) {
		Queue<String> callbackQueue = getCallbackQueue(key);
		if (callbackQueue == null || callbackQueue.isEmpty()) {
			return;
		}

		String callbackId = callbackQueue.poll();

		executeCallback(callbackId, error, data);
	}

	private void executeCallback(final String callbackId, final Object error, final Object data) {
		final String javascript = String.format("javascript:StoveJSBridge.callback(%s, %s, %s)", gson.toJson(callbackId), gson.toJson(error), gson.toJson(data));

		webView.post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(javascript);
			}
		});
	}

	private Queue<String> getCallbackQueue(final String key) {
		Queue<String> callbackQueue = mapOfCallbackQueue.get(key);
		if (callbackQueue == null) {
			callbackQueue = new ConcurrentLinkedQueue<String>();
			mapOfCallbackQueue.put(key, callbackQueue);
		}
		return callbackQueue;
	}

	public void addBridgeTo(WebView webView) {
		webView.addJavascriptInterface(this, BRIDGE_KEYWORD);

		this.webView = webView;
	}

	public void setBridgeInterface(StoveJSBridgeInterface bridgeInterface) {
		this.bridgeInterface = bridgeInterface;
	}
	
	public static String buildError(String error, String message){
		HashMap<String,String> map = new HashMap<>();
		map.put(KEY_ERROR, error);
		map.put(KEY_MESSAGE, message);
		Gson gson = new Gson();
		
		return gson.toJson(map);
	}
	
	public static String buildError(String error, String message, String errorCode){
		HashMap<String,String> map = new HashMap<>();
		map.put(KEY_ERROR, error);
		map.put(KEY_MESSAGE, message);
		map.put(KEY_CODE, errorCode);
		Gson gson = new Gson();
		
		return gson.toJson(map);
	}
}
