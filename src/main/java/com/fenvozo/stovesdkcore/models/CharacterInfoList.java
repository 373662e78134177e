/*
 * Holds the fields of one character: nickname number and name, world, channel, profile image URL,
 * game id, and the reg_dt and upt_dt numbers. Each field has a setter, but getters exist for
 * nickname_no and world_id only.
 */
package com.fenvozo.stovesdkcore.models;

public class CharacterInfoList {

    /**
     * A long, like the nickname numbers sent in order requests, where -1 stands for a
     * single-character game.
     */
    private long nickname_no;
    private String nickname;
    private String world_id;
    private String channel_id;
    private String profile_img_url;
    private String game_id;
    /**
     * Kept as a long number exactly as given. No conversion is done here.
     */
    private long reg_dt;
    private long upt_dt;

    public long getNickname_no() {
        return nickname_no;
    }

    public void setNickname_no(long nickname_no) {
        this.nickname_no = nickname_no;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getWorld_id() {
        return world_id;
    }

    public void setWorld_id(String world_id) {
        this.world_id = world_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public void setProfile_img_url(String profile_img_url) {
        this.profile_img_url = profile_img_url;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }

    public void setReg_dt(long reg_dt) {
        this.reg_dt = reg_dt;
    }

    public void setUpt_dt(long upt_dt) {
        this.upt_dt = upt_dt;
    }
}
