/*
 * Empty logout reply; all it carries comes from BaseResult.
 */
package com.fenvozo.stovesdkcore.models;

public class LogoutResult extends BaseResult {
}
