package com.fenvozo.stovesdkcore.models;

/**
 * Reply of the member push info GET/PUT: {return_code, return_message, member_push_info:{...}}.
 */
public class GetMemberPushResult extends BaseResult {

    private MemberPushInfo member_push_info;

    public static class MemberPushInfo {
        // "Y" or "N"
        private String game_service_push_yn;
        private String game_service_push_night_yn;
    }
}
