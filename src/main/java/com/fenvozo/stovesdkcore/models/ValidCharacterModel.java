/*
 * Character check result for the observer, with api id 7, carrying the character number and name.
 */
package com.fenvozo.stovesdkcore.models;

public class ValidCharacterModel extends BaseResult {

    private long character_no;
    private String character_name;

    /**
     * Short form that leaves character_no at 0 and character_name null.
     */
    public ValidCharacterModel(String request_id, int return_code, String return_message) {
        super(7, request_id, return_code, return_message);
    }

    public ValidCharacterModel(String request_id, int return_code, String return_message,
            long character_no, String character_name) {
        super(7, request_id, return_code, return_message);
        this.character_no = character_no;
        this.character_name = character_name;
    }
}
