/*
 * Empty unregister reply; its content comes from BaseResult alone.
 */
package com.fenvozo.stovesdkcore.models;

public class UnregisterResult extends BaseResult {
}
