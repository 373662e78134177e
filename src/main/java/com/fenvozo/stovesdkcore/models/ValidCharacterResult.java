/*
 * Adds a character number, name and world id to BaseResult's code and message; the two-argument
 * constructor leaves them at 0 and null, while the five-argument one sets all three.
 */
package com.fenvozo.stovesdkcore.models;

public class ValidCharacterResult extends BaseResult {
	private long character_no;
	private String character_name;
	private String world_id;

	/**
	 * Only the code and message reach BaseResult here; the setters can fill the character fields
	 * later.
	 */
	public ValidCharacterResult(int returnCode, String returnMessage) {
		super(returnCode, returnMessage);
	}

	public ValidCharacterResult(int return_code, String return_message,
			long character_no, String character_name, String world_id) {
		super(return_code, return_message);
		this.character_no = character_no;
		this.character_name = character_name;
		this.world_id = world_id;
	}

	public long getCharacter_no() {
		return character_no;
	}

	public void setCharacter_no(long character_no) {
		this.character_no = character_no;
	}

	public String getCharacter_name() {
		return character_name;
	}

	public void setCharacter_name(String character_name) {
		this.character_name = character_name;
	}

	public String getWorld_id() {
		return world_id;
	}

	public void setWorld_id(String world_id) {
		this.world_id = world_id;
	}
}
