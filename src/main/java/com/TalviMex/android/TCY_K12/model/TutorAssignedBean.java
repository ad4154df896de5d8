/*
 * Describes one assigned test as plain mutable fields that getters read back unchanged. The six
 * string fields start as empty strings, so their getters return "" rather than null before a
 * setter runs; the int fields start at 0.
 */
package com.TalviMex.android.TCY_K12.model;

public class TutorAssignedBean {

	/**
	 * Because of the empty-string defaults, checks such as isEmpty work on an untouched object
	 * without a null test.
	 */
	String testid="",test_name="",link="",added_date="",category_id="",cat_name="";
	int max_score,tot_ques,total_time;
	int ismock;
	int status;
	/**
	 * Here ttakenid is an int, whereas SaveHistory keeps a field of the same name as a String, so
	 * moving a value between them needs conversion.
	 */
	int ttakenid;
	int language;
	int handle;
	int test_request;
	
	public int getLanguage() {
		return language;
	}
	public void setLanguage(int language) {
		this.language = language;
	}
	/**
	 * Named test_requested but backed by the field test_request; both this getter and
	 * setTest_requested use that field.
	 */
	public int getTest_requested() {
		return test_request;
	}
	public void setTest_requested(int test_request) {
		this.test_request = test_request;
	}
	public String getTestid() {
		return testid;
	}
	public void setTestid(String testid) {
		this.testid = testid;
	}
	public String getTest_name() {
		return test_name;
	}
	public void setTest_name(String test_name) {
		this.test_name = test_name;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public String getAdded_date() {
		return added_date;
	}
	public void setAdded_date(String added_date) {
		this.added_date = added_date;
	}
	public String getCategory_id() {
		return category_id;
	}
	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}
	public String getCat_name() {
		return cat_name;
	}
	public void setCat_name(String cat_name) {
		this.cat_name = cat_name;
	}
	public int getHandle() {
		return handle;
	}
	public void setHandle(int handle) {
		this.handle = handle;
	}
	public int getTtakenid() {
		return ttakenid;
	}
	public void setTtakenid(int ttakenid) {
		this.ttakenid = ttakenid;
	}
	public int getMax_score() {
		return max_score;
	}
	public void setMax_score(int max_score) {
		this.max_score = max_score;
	}
	public int getTot_ques() {
		return tot_ques;
	}
	public void setTot_ques(int tot_ques) {
		this.tot_ques = tot_ques;
	}
	public int getTotal_time() {
		return total_time;
	}
	public void setTotal_time(int total_time) {
		this.total_time = total_time;
	}
	public int getIsmock() {
		return ismock;
	}
	public void setIsmock(int ismock) {
		this.ismock = ismock;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
}
