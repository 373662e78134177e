package com.fenvozo.stovesdkcore.iab.mycard;

/**
 * Answer of the MyCard payment page. MyCardIabFragment only declares a field of this type; the
 * page's result is read as MyCardConfirmOrderResult.
 */
public class Response {
}
