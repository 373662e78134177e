package com.samsung.android.sdk.friends.fsh;

/**
 * Details of a response; no response carries any yet.
 */
public class FshResponseDetail {
}
