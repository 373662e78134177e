package com.samsung.android.sdk.friends;

public final class R {
}
