/*
 * Serves as the feed module's entry point, a lazily created shared instance that forwards calls to
 * helpers. Token issue and refresh each build a fresh OnlineAccessTokenManager from the caller's
 * JSON, opening the feed builds a CommunityMainFragment for an Activity, and profile upload and
 * token removal go to their managers. initURL writes the feed endpoints into App's static fields
 * from OnlineSetting's launching zone, or from StoveURL.STOVE_HOST when that is set, so those
 * fields hold the values from the latest initURL call.
 */
package com.fenvozo.stovesdk.feed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.fenvozo.feed.listener.FeedViewCloseListener;
import com.fenvozo.stovesdk.community.fragment.CommunityMainFragment;
import com.fenvozo.stovesdk.feed.community.UploadProfileImageManager;
import com.fenvozo.stovesdk.feed.community.data.CommunityAccessTokenManager;
import com.fenvozo.stovesdk.feed.network.App;
import com.fenvozo.stovesdk.feed.utils.QosFeedUtils;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;

import org.json.JSONObject;

public class QosFeedSDK {

    /**
     * Created on the first getInstance call and kept in this static field afterwards.
     */
    private static QosFeedSDK mSDK;
    private static final String TAG = QosFeedSDK.class.getSimpleName();

    /**
     * openFeedMainWindow passes its own listener argument straight to the fragment rather than
     * this field.
     */
    private FeedViewCloseListener mFeedViewCloseListener;

    public static QosFeedSDK getInstance(){
        if( mSDK == null ) {
            mSDK = new QosFeedSDK();
        }
        return mSDK;
    }

    public FeedViewCloseListener getFeedViewCloseListener() {
        return mFeedViewCloseListener;
    }

    public void setFeedViewCloseListener(FeedViewCloseListener pFeedViewCloseListener) {
        this.mFeedViewCloseListener = pFeedViewCloseListener;
    }

    public void openFeedMainWindow(Context vContext, String accessToken, FeedViewCloseListener vFeedViewCloseListener){
        openCommunity(vContext, accessToken, vFeedViewCloseListener);
    }


    public void issueOnlineAccessToken(Context context, JSONObject jsonObject) {
        // A new manager per call, so each response is reported with the ids of the JSON that
        // started it.
        OnlineAccessTokenManager vOnlineAccessTokenManager = new OnlineAccessTokenManager(context, jsonObject);
        vOnlineAccessTokenManager.issueOnlineAccessToken();
    }

    public void refreshOnlineAccessToken(Context context, JSONObject jsonObject) {
        OnlineAccessTokenManager vOnlineAccessTokenManager = new OnlineAccessTokenManager(context, jsonObject);
        vOnlineAccessTokenManager.refreshOnlineAccessToken();
    }


    private void openCommunity(Context vContext, String accessToken, FeedViewCloseListener vFeedViewCloseListener){
        // Contexts that are not an Activity make this call do nothing.
        if(vContext instanceof Activity) {
            try {
                Activity activity = (Activity)vContext;
                // accessToken must be JSON object text; malformed text throws, is caught below,
                // and nothing opens.
                CommunityMainFragment.newInstance(activity, vFeedViewCloseListener, new JSONObject(accessToken));

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void requestUploadProfileImage(Context context, String urlPath) {
        UploadProfileImageManager vUploadProfileImageManager = new UploadProfileImageManager(context, urlPath);
        vUploadProfileImageManager.excuteUpload();
    }

    public void removeToken(Context context) {
        CommunityAccessTokenManager.removeAllToken(context);
    }

    public void initURL() {
        String LaunchingZone = OnlineSetting.getInstance().getLaunchingZone();
        // Zones match case-insensitively; a null or unrecognised zone falls through to the dev
        // values.
        if ("live".equalsIgnoreCase(LaunchingZone)) {
            App.QOS_API = "https://apis.feedhost.example/feed";
            App.QOS_WEB_DOMAIN = "http://qos.feedhost.example";
            App.PLAY_STOVE_API = App.PLAY_STOVE_API_LIVE;
        } else if ("sandbox".equalsIgnoreCase(LaunchingZone)) {
            App.QOS_API = "https://sandbox-apis.feedhost.example/feed";
            App.QOS_WEB_DOMAIN = "http://sandbox-qos.feedhost.example";
            App.PLAY_STOVE_API = App.PLAY_STOVE_API_SANDBOX;
        } else if ("qa".equalsIgnoreCase(LaunchingZone)) {
            App.QOS_API = "https://qa-apis.feedhost.example/feed";
            App.QOS_WEB_DOMAIN = "http://qa-qos.feedhost.example";
            App.PLAY_STOVE_API = App.PLAY_STOVE_API_QA;
        } else {
            App.QOS_API = "https://dev-apis.feedhost.example/feed";
            App.QOS_WEB_DOMAIN = "http://dev-qos.feedhost.example";
            App.PLAY_STOVE_API = App.PLAY_STOVE_API_DEV;
        }
        // The host StoveURL builds on (the manifest's com.fenvozo.environmentHost, else the zone's
        // CDN host) serves the feed too, so one setting points the feed at the SDK's server.
        if (!TextUtils.isEmpty(StoveURL.STOVE_HOST)) {
            // Strips trailing slashes, so a host of "X//" becomes "X" and QOS_API becomes "X/feed"
            // before the suffix below.
            String host = StoveURL.STOVE_HOST.replaceAll("/+$", "");
            App.QOS_API = host + "/feed";
            App.QOS_WEB_DOMAIN = host;
            App.PLAY_STOVE_API = host;
        }

        // Appended after every branch, and each call first reassigns QOS_API, so repeated calls do
        // not stack "/v1/"; host "X" gives "X/feed/v1/".
        App.QOS_API = App.QOS_API + "/v1/";
        // With domain "X" and game number 12 this gives "X/12/feeds/", and the search URL
        // "X/12/feeds/tags?query=" ends ready for a query term.
        App.QOS_WEB_URL = App.QOS_WEB_DOMAIN + "/" + QosFeedUtils.getGameNo() + "/" + "feeds/";
        App.QOS_SEARCH_URL = App.QOS_WEB_URL + "tags?" + "query=";

    }

}
