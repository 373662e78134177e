/*
 * A checked exception that adds no fields, message or constructors.
 */
package com.samsung.android.sdk.friends.device;

public class DeviceException extends Exception {
}
