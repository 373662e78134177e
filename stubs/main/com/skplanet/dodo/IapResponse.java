/*
 * Stand-in for OneStore's (T store) IAP plugin response, com.skplanet.dodo.IapResponse, which is
 * not published on Maven Central: the JSON text of one answer of the store.
 */
package com.skplanet.dodo;

import java.nio.charset.Charset;

public class IapResponse {
    private final String content;

    public IapResponse(String content) {
        this.content = content;
    }

    public int getContentLength() {
        return content == null ? 0 : content.getBytes(Charset.forName("UTF-8")).length;
    }

    public String getContentToString() {
        return content;
    }
}
