/*
 * Holds one report row as plain fields behind getters and setters, with no logic, checks or
 * conversion between them. Some counts are kept as text (score, tot_attempt, tot_correct) while
 * others are int (max_score, tot_ques, total_time), so a caller that compares or computes across
 * them must parse the text first. Until a setter runs, every String is null, every int is 0 and
 * visibile is false, because no field has an initializer and there is no constructor.
 */
package com.TalviMex.android.TCY_K12.model;

public class MyReportHandlerNew {

	private String added_date;
	private	String cat_name;
	private String category_id;
	private String ismock;
	/**
	 * Several fields share each declaration here and on the next lines, and they can hold
	 * different kinds of value: link and ttakenid are free text, while tot_attempt and tot_correct
	 * hold numbers as text, so a value such as "12" must be parsed before any arithmetic.
	 */
	private String link, ttakenid, tot_attempt, tot_correct;
	private int max_score, tot_ques, total_time, handle, subjective, is_remedial,is_header;
	private String score;
	private String testid, test_name,pdf_link,graph_data;
	private String status;
	private boolean visibile;
	/**
	 * test_type has no private modifier, so classes in this package can read or write it directly
	 * as well as through getTest_type and setTest_type.
	 */
	String test_type;
	private int percentage,sheet_version;

	public int getIs_header() {
		return is_header;
	}

	public void setIs_header(int is_header) {
		this.is_header = is_header;
	}

	public int getIs_remedial() {
		return is_remedial;
	}

	public void setIs_remedial(int is_remedial) {
		this.is_remedial = is_remedial;
	}

	public int getSheet_version() {
		return sheet_version;
	}

	public void setSheet_version(int value) {
		this.sheet_version = value;
	}

	public String getGraph_data() {
		return graph_data;
	}

	public void setGraph_data(String graph_data) {
		this.graph_data = graph_data;
	}

	public String getPdf_link() {
		return pdf_link;
	}

	public void setPdf_link(String pdf_link) {
		this.pdf_link = pdf_link;
	}

	public int getPercentage() {
		return percentage;
	}

	public void setPercentage(int percentage) {
		this.percentage = percentage;
	}

	public String getTestid() {
		return testid;
	}

	public void setTestid(String testid) {
		this.testid = testid;
	}

	public int getHandle() {
		return handle;
	}

	public void setHandle(int handle) {
		this.handle = handle;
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

	public String getTtakenid() {
		return ttakenid;
	}

	public void setTtakenid(String ttakenid) {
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

	public String getAdded_date() {
		return added_date;
	}

	public void setAdded_date(String added_date) {
		this.added_date = added_date;
	}

	public String getTot_attempt() {
		return tot_attempt;
	}

	public void setTot_attempt(String tot_attempt) {
		this.tot_attempt = tot_attempt;
	}

	public String getTot_correct() {
		return tot_correct;
	}

	public void setTot_correct(String tot_correct) {
		this.tot_correct = tot_correct;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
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

	public String getIsmock() {
		return ismock;
	}

	public void setIsmock(String ismock) {
		this.ismock = ismock;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * The getter uses the boolean "is" prefix with the field's own spelling, so code that finds
	 * properties by name must look for visibile.
	 */
	public boolean isVisibile() {
		return visibile;
	}

	public void setVisibile(boolean visibile) {
		this.visibile = visibile;
	}

	public int getSubjective() {
		return subjective;
	}

	public void setSubjective(int subjective) {
		this.subjective = subjective;

	}

	public String getTest_type() {
		return test_type;
	}

	public void setTest_type(String test_type) {
		this.test_type = test_type;
	}

}
