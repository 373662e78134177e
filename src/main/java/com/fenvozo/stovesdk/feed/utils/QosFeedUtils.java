package com.fenvozo.stovesdk.feed.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Patterns;

import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;

public class QosFeedUtils {

    private static final String TAG = "QosFeedUtils";

    /** The page the community screen opens, set from its launch parameters. */
    private static String mCommunityUrl;

    /** The JPEG that compressImageFile wrote last, removed by deleteTempImageFile. */
    private static File mTempImageFile;

    public static String getGameNo() {
        return OnlineSetting.getInstance().getGameId();
    }

    public static String getStoveAccessToken(Context context) {
        return Stove.getAccessToken(context);
    }

    public static boolean isEmptyOrNullString(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmptyOrNullString(String str) {
        return !isEmptyOrNullString(str);
    }

    public static boolean isNotEmptyOrNullList(ArrayList<String> list) {
        return list != null && list.size() > 0;
    }

    /**
     * The web URLs found in the text, in order.
     */
    public static ArrayList<String> isMatchedUrl(String text) {
        ArrayList<String> urls = new ArrayList<>();
        if (text != null) {
            Matcher matcher = Patterns.WEB_URL.matcher(text);
            while (matcher.find()) {
                urls.add(matcher.group());
            }
        }
        return urls;
    }

    /**
     * The community pages (200 home, 201/203 boards, 204 write, 206 guest book) open the web page at
     * once; 202 uploads the given media first.
     */
    public static boolean isCommunityMode(int uiId) {
        return uiId == 200 || uiId == 201 || uiId == 203 || uiId == 204 || uiId == 206;
    }

    public static void setCommunityUrl(String url) {
        mCommunityUrl = url;
    }

    /**
     * The page set at launch (launch parameter commnunity_url), the same for each uiId; the guest
     * book URL (206) is a format taking the member number and the nickname number.
     */
    public static String getCommunityUrl(int uiId) {
        return mCommunityUrl;
    }

    /**
     * Re-encodes the image at path as a JPEG of the given quality (0-100) in the cache directory.
     * An unreadable image is returned as its own file.
     */
    public static File compressImageFile(Context context, String path, int quality) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return new File(path);
        }
        File file = new File(context.getCacheDir(), "feed_upload_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            mTempImageFile = file;
            return file;
        } catch (Exception e) {
            StoveLogger.e(TAG, "compressImageFile", e);
            return new File(path);
        } finally {
            bitmap.recycle();
            if (out != null) {
                try { out.close(); } catch (Exception e) {}
            }
        }
    }

    public static void deleteTempImageFile() {
        if (mTempImageFile != null) {
            mTempImageFile.delete();
            mTempImageFile = null;
        }
    }
}
