/*
 * Describes a game character for a log event: its number, id, name, class, level and party, and
 * the server and world it is on. It has setters only. character_no is a long that stays 0 when
 * never set. Every other field, level included, is a String that stays null until set.
 */
package com.fenvozo.stovelog.model.data;

public class CharacterInfo {

    private long character_no;
    private String character_id;
    private String level;
    private String server_id;
    private String character_name;
    private String character_class;
    private String party_name;
    private String world_id;

    public void setCharacter_no(long character_no) {
        this.character_no = character_no;
    }

    public void setCharacter_id(String character_id) {
        this.character_id = character_id;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public void setCharacter_name(String character_name) {
        this.character_name = character_name;
    }

    public void setCharacter_class(String character_class) {
        this.character_class = character_class;
    }

    public void setParty_name(String party_name) {
        this.party_name = party_name;
    }

    public void setWorld_id(String world_id) {
        this.world_id = world_id;
    }
}
