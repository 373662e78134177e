/*
 * Carries a transfer request made of a ticket, a p_ member number and account type pair, an s_
 * pair, and a nested request_info holding the game id and member id. The constructor fills every
 * field at once, and the setters can replace any of them afterwards.
 */
package com.fenvozo.stovesdkcore.data.qurare;

public class CheckEntity {
    private String transfer_token;
    private long p_member_no;
    private int p_account_type;
    private long s_member_no;
    private int s_account_type;
    private RequestInfoEntity request_info;

    /**
     * The ticket becomes transfer_token. memberNo and accountType fill the p_ fields, and
     * beforeMemberNo and beforeAccountType fill the s_ fields. marketGameId and memberId go into
     * the nested request info.
     */
    public CheckEntity(String ticket, long memberNo, int accountType, long beforeMemberNo, int beforeAccountType,
                       String marketGameId, String memberId) {
        this.transfer_token = ticket;
        this.p_member_no = memberNo;
        this.p_account_type = accountType;
        this.s_member_no = beforeMemberNo;
        this.s_account_type = beforeAccountType;
        // The constructor builds request_info itself, so a freshly constructed CheckEntity never
        // has a null request_info.
        this.request_info = new RequestInfoEntity(marketGameId, memberId);
    }

    public String getTransfer_token() {
        return transfer_token;
    }

    public void setTransfer_token(String transfer_token) {
        this.transfer_token = transfer_token;
    }

    public long getP_member_no() {
        return p_member_no;
    }

    public void setP_member_no(long p_member_no) {
        this.p_member_no = p_member_no;
    }

    public int getP_account_type() {
        return p_account_type;
    }

    public void setP_account_type(int p_account_type) {
        this.p_account_type = p_account_type;
    }

    public long getS_member_no() {
        return s_member_no;
    }

    public void setS_member_no(long s_member_no) {
        this.s_member_no = s_member_no;
    }

    public int getS_account_type() {
        return s_account_type;
    }

    public void setS_account_type(int s_account_type) {
        this.s_account_type = s_account_type;
    }

    public RequestInfoEntity getRequest_info() {
        return request_info;
    }

    public void setRequest_info(RequestInfoEntity request_info) {
        this.request_info = request_info;
    }

    /**
     * RequestInfoEntity is a non-static inner class, so each instance is tied to an enclosing
     * CheckEntity and must be created through one, as the constructor does.
     */
    public class RequestInfoEntity {
        private String market_game_id;
        private String member_id;

        /**
         * gameId is stored as market_game_id and memberId as member_id.
         */
        public RequestInfoEntity(String gameId, String memberId) {
            this.market_game_id = gameId;
            this.member_id = memberId;
        }

        public String getMarket_game_id() {
            return market_game_id;
        }

        public void setMarket_game_id(String market_game_id) {
            this.market_game_id = market_game_id;
        }

        public String getMember_id() {
            return member_id;
        }

        public void setMember_id(String member_id) {
            this.member_id = member_id;
        }
    }
}
