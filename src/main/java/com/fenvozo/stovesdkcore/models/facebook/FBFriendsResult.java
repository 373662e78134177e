/*
 * Parsed Graph friends reply: a friends list plus paging info holding cursors and a next link.
 */
package com.fenvozo.stovesdkcore.models.facebook;

import java.util.List;

/**
 * Graph API reply of /me/friends: {"data":[{"id","name"}...], "paging":{"cursors":{"before","after"}, "next"}}.
 */
public class FBFriendsResult {

    private List<Friend> data;
    private Paging paging;

    public List<Friend> getFriends() {
        return data;
    }

    public Paging getPaging() {
        return paging;
    }

    public static class Friend {
        /**
         * Friend has no getters, so its id and name are read only by reflection.
         */
        private String id;
        private String name;
    }

    public static class Paging {
        private Cursors cursors;
        /**
         * getNextPage returns this raw value, which stays null unless the reply filled it.
         */
        private String next;

        public Cursors getCursors() {
            return cursors;
        }

        public String getNextPage() {
            return next;
        }
    }

    public static class Cursors {
        /**
         * before has no getter; only after is exposed.
         */
        private String before;
        private String after;

        public String getAfter() {
            return after;
        }
    }
}
