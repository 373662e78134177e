/* Stand-in for the Crashlytics crash-reporting kit (a reporting service not served here). */
package com.crashlytics.android;

public class Crashlytics {
}
