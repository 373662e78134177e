/*
 * Adds no fields, so it carries only the common BaseResult fields.
 */
package com.fenvozo.stovesdkcore.models;

public class ContextModel extends BaseResult {
}
