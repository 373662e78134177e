package com.fenvozo.stovesdk.feed.network;

import java.io.OutputStream;

/**
 * One part of a MultipartRequest body. Each part writes its own boundary line before itself.
 */
public abstract class AbstractContentBody {

    public abstract void writeTo(OutputStream outstream);
}
