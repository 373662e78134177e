/* Stand-in for the Facebook SDK 4.x Graph HTTP method. */
package com.facebook;

public enum HttpMethod {
    GET
}
