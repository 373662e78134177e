package com.fenvozo.stovesdk.feed.utils;

import android.content.Context;
import android.net.Uri;

/**
 * The feed's name for the SDK's RealPathUtil.
 */
public class RealPathUtil {

    public static String getRealPath(Context context, Uri uri) {
        return com.fenvozo.stovesdkcore.utils.RealPathUtil.getRealPath(context, uri);
    }
}
