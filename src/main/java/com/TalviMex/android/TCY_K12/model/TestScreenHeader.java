/*
 * Holds tab labels, a list of JSON arrays and three counts for attempted, unattempted and total
 * tests on one screen header.
 */
package com.TalviMex.android.TCY_K12.model;

import java.util.ArrayList;

import org.json.JSONArray;

public class TestScreenHeader {

	ArrayList<String> tabs_txt;
	ArrayList<JSONArray> topicArr;
	int attempted,unattempted,total;

	public void setTopicArr(ArrayList<JSONArray> topicArr) {
		this.topicArr = topicArr;
	}

	public ArrayList<JSONArray> getTopicArr() {
		return topicArr;
	}

	public void setUnattempted(int unattempted) {
		this.unattempted = unattempted;
	}

	public void setTabs_txt(ArrayList<String> tabs_txt) {

		this.tabs_txt = tabs_txt;
	}

	/**
	 * Stores into total, the field getTotalTests returns; the three counts are set independently,
	 * so this class enforces no sum between them.
	 */
	public void setTotalTests(int total) {

		this.total = total;
	}

	public void setAttempted(int attempted) {

		this.attempted = attempted;
	}
	public ArrayList<String> getTabs_txt() {
		return tabs_txt;
	}

	public int getTotalTests() {
		return total;
	}

	public int getAttempted() {
		return attempted;
	}

	public int getUnattempted() {
		return unattempted;
	}
}
