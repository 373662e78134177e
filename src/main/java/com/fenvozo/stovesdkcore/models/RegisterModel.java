/*
 * Wraps a registration result holding a LoginInfo and an optional character list. Constructors
 * without api_num use API id 4, the same id LaunchUIModel uses. Every constructor sets ui_num to
 * 11, so it only differs from 11 after setUi_num().
 */
package com.fenvozo.stovesdkcore.models;

import java.util.ArrayList;

public class RegisterModel extends BaseResult{
    private LoginInfo register_info;
    private int ui_num;
    private ArrayList<CharacterInfoList> character_info_list;

    /**
     * Carries status only; register_info is null, and character_info_list keeps its default null.
     */
    public RegisterModel(String request_id, int return_code, String return_message) {
        super(4, request_id, return_code, return_message);
        this.ui_num = 11;
        this.register_info = null;
    }

    /**
     * character_info_list stays null here.
     */
    public RegisterModel(String request_id, int return_code, String return_message,
            LoginInfo registerInfo ) {
        super(4, request_id, return_code, return_message);
        this.ui_num = 11;
        this.register_info = registerInfo;
    }

    public RegisterModel(String request_id, int return_code, String return_message,
            LoginInfo registerInfo, ArrayList<CharacterInfoList> characterInfoList) {
        super(4, request_id, return_code, return_message);
        this.ui_num = 11;
        this.register_info = registerInfo;
        this.character_info_list = characterInfoList;
    }

    /**
     * Lets the caller pick the API id instead of 4; character_info_list stays null.
     */
    public RegisterModel(int api_num, String request_id, int return_code, String return_message,
            LoginInfo registerInfo) {
        super(api_num, request_id, return_code, return_message);
        this.register_info = registerInfo;
        this.ui_num = 11;
    }

    /**
     * Same as the previous constructor, but also stores the character list reference.
     */
    public RegisterModel(int api_num, String request_id, int return_code, String return_message,
            LoginInfo registerInfo, ArrayList<CharacterInfoList> characterInfoList) {
        super(api_num, request_id, return_code, return_message);
        this.register_info = registerInfo;
        this.ui_num = 11;
        this.character_info_list = characterInfoList;
    }

    public LoginInfo getRegister_info() {
        return register_info;
    }

    public void setRegister_info(LoginInfo register_info) {
        this.register_info = register_info;
    }

    public int getUi_num() {
        return ui_num;
    }

    public void setUi_num(int ui_num) {
        this.ui_num = ui_num;
    }

}
