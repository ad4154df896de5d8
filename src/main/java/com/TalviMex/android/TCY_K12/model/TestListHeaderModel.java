/*
 * Groups a topic name with a list of tab labels and a list of JSON arrays, each stored and
 * returned as given.
 */
package com.TalviMex.android.TCY_K12.model;

import java.util.ArrayList;

import org.json.JSONArray;

public class TestListHeaderModel {
	
	ArrayList<String> tabs_txt;
	ArrayList<JSONArray> topicArr;
	String topic_name;
	public void setTopic_name(String topic_name) {
		this.topic_name = topic_name;
	}

	public String getTopic_name() {
		return topic_name;
	}

	/**
	 * Keeps the passed list itself, not a copy, so later changes the caller makes to that list or
	 * its JSONArrays show through getTopicArr.
	 */
	public void setTopicArr(ArrayList<JSONArray> topicArr) {
		this.topicArr = topicArr;
	}

	
	public void setTabs_txt(ArrayList<String> tabs_txt) {
		
		this.tabs_txt = tabs_txt;
	}
	
	public ArrayList<JSONArray> getTopicArr() {
		return topicArr;
	}

	public ArrayList<String> getTabs_txt() {
		return tabs_txt;
	}
}
