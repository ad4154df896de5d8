/*
 * Holds one test-history entry with a PDF link; getters return whatever the setters stored, and
 * unset strings read as null.
 */
package com.TalviMex.android.TCY_K12.model;

public class TestHistorySASHandler {
	String id, ttaken, totMarks, test_name, pdf_link, date;
	/**
	 * totScore is an int while totMarks is a String, so comparing the two needs parsing by the
	 * caller; dwnload_status starts at 0 until setDwnload_status runs.
	 */
	int totScore, dwnload_status;

	public void setDwnload_status(int dwnload_status) {
		this.dwnload_status = dwnload_status;
	}

	public int getDwnload_status() {
		return dwnload_status;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setTtaken(String ttaken) {
		this.ttaken = ttaken;
	}

	public void setTotScore(int totScore) {
		this.totScore = totScore;
	}

	public void setTotMarks(String totMarks) {
		this.totMarks = totMarks;
	}

	public void setTest_name(String test_name) {
		this.test_name = test_name;
	}

	public void setPdf_link(String pdf_link) {
		this.pdf_link = pdf_link;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTtaken() {
		return ttaken;
	}

	public int getTotScore() {
		return totScore;
	}

	public String getTotMarks() {
		return totMarks;
	}

	public String getTest_name() {
		return test_name;
	}

	public String getPdf_link() {
		return pdf_link;
	}

	public String getDate() {
		return date;
	}

}
