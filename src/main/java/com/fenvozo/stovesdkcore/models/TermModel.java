/*
 * Holds one term entry as plain fields with matching getters and setters that store and return
 * values unchanged, without validation or conversion; the agreement flag starts false and the
 * other fields keep Java defaults until set.
 */
package com.fenvozo.stovesdkcore.models;

public class TermModel {

	/**
	 * The fields have package access, so other classes in this package can read or change them
	 * without going through the setters.
	 */
	long term_seq;
	String game_id;
	long term_type;
	String lang_cd;
	String require_yn;
	long sort;

	long term_seq_sub;
	String title;
	String title_sub;
	String term_url;

	long start_dt;
	String use_yn;

	String include_push_term_yn;
	String include_night_push_term_yn;
	/**
	 * Kept apart from the other fields: nothing in the class ties it to require_yn or any other
	 * value, so callers must set it themselves.
	 */
	boolean isAgree = false;

	public boolean isAgree() {
		return isAgree;
	}

	public void setAgree(boolean isAgree) {
		this.isAgree = isAgree;
	}

	/**
	 * Leaves numeric fields at 0, strings at null and isAgree at false; every value is filled in
	 * afterwards through the setters or direct field access.
	 */
	public TermModel() {
	}

	public long getTerm_seq_sub() {
		return term_seq_sub;
	}

	public void setTerm_seq_sub(long term_seq_sub) {
		this.term_seq_sub = term_seq_sub;
	}

	/**
	 * @return the title_sub
	 */
	public String getTitle_sub() {
		return title_sub;
	}
	/**
	 * @param title_sub the title_sub to set
	 */
	public void setTitle_sub(String title_sub) {
		this.title_sub = title_sub;
	}
	/**
	 * @return the require_yn
	 */
	public String getRequire_yn() {
		return require_yn;
	}
	/**
	 * @param require_yn the require_yn to set
	 */
	public void setRequire_yn(String require_yn) {
		this.require_yn = require_yn;
	}
	public long getTerm_seq() {
		return term_seq;
	}
	/**
	 * The parameter is named seq but is stored into term_seq.
	 */
	public void setTerm_seq(long seq) {
		this.term_seq = seq;
	}
	public String getGame_id() {
		return game_id;
	}
	public void setGame_id(String game_id) {
		this.game_id = game_id;
	}
	public long getTerm_type() {
		return term_type;
	}
	public void setTerm_type(long term_type) {
		this.term_type = term_type;
	}
	public String getLang_cd() {
		return lang_cd;
	}
	public void setLang_cd(String lang_cd) {
		this.lang_cd = lang_cd;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTerm_url() {
		return term_url;
	}
	public void setTerm_url(String term_url) {
		this.term_url = term_url;
	}
	public long getStart_dt() {
		return start_dt;
	}
	public void setStart_dt(long start_dt) {
		this.start_dt = start_dt;
	}
	public String getUse_yn() {
		return use_yn;
	}
	public void setUse_yn(String use_yn) {
		this.use_yn = use_yn;
	}
	public String getInclude_push_term_yn() {
		return include_push_term_yn;
	}
	public void setInclude_push_term_yn(String include_push_term_yn) {
		this.include_push_term_yn = include_push_term_yn;
	}
	public String getInclude_night_push_term_yn() {
		return include_night_push_term_yn;
	}
	public void setInclude_night_push_term_yn(String include_night_push_term_yn) {
		this.include_night_push_term_yn = include_night_push_term_yn;
	}

	public long getSort() {
		return sort;
	}

	public void setSort(long sort) {
		this.sort = sort;
	}

}
