/*
 * Friend list page for the observer, with api id 23; the friend list and next cursor are set by
 * setters after construction.
 */
package com.fenvozo.stovesdkcore.models.facebook;

import com.fenvozo.stovesdkcore.models.BaseResult;

import java.util.List;

public class FBFriendListResult extends BaseResult {

    /**
     * Reuses the Graph reply's Friend type, so entries can be passed on without conversion.
     */
    private List<FBFriendsResult.Friend> friendList;
    // paging cursor for the next page, "" on the last one
    private String after;

    public FBFriendListResult(String request_id, int return_code, String return_message) {
        super(23, request_id, return_code, return_message);
    }

    public void setFriendList(List<FBFriendsResult.Friend> friendList) {
        this.friendList = friendList;
    }

    public void setAfter(String after) {
        this.after = after;
    }
}
