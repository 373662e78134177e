/*
 * Empty reply; everything it holds comes from BaseResult.
 */
package com.fenvozo.stovesdkcore.models;

public class SetPushResult extends BaseResult {
}
