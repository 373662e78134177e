package com.fenvozo.stovesdk.feed.utils;

import android.net.Uri;

public class CommunityUtil {

    /**
     * The scheme and host of a community page, the URL its cookies are set on:
     * "https://host.example/a/b?c=1" gives "https://host.example". Unparsable input is returned as is.
     */
    public static String getCommunityHost(String url) {
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null || uri.getHost() == null) {
            return url;
        }
        return uri.getScheme() + "://" + uri.getHost();
    }
}
