/*
 * Part of the Facebook SDK 4.x stand-in: the local test account that its sign-in gives and that
 * its Graph requests and game request dialog answer from (Facebook's servers are not here).
 */
package com.facebook;

public final class LocalAccount {
    public static final String NAME = "Facebook Tester";
    public static final String EMAIL = "facebook.tester@example.com";
    public static final String ID = userId(NAME);

    /** The test account's friends, and which of them use this app. */
    public static final String[] FRIEND_NAMES = {"Facebook Friend One", "Facebook Friend Two"};
    public static final boolean[] FRIEND_USES_APP = {true, false};

    /** A stable numeric user id made from a name. */
    public static String userId(String name) {
        return String.valueOf(100000000000000L + (name.hashCode() & 0x7fffffffL));
    }
}
