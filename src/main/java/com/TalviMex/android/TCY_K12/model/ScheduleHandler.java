/*
 * Carries one schedule entry as plain mutable fields, and each getter returns exactly what its
 * setter stored. Dates, days, months and identifiers are all kept as strings, and nothing here
 * parses, validates or formats them, so any format rule lives with the code that fills and reads
 * the object. Every field is package-private and starts as null or 0, so unset values reach
 * readers as null.
 */
package com.TalviMex.android.TCY_K12.model;

public class ScheduleHandler {
	/**
	 * The nineteen strings share one declaration and are package-private, so code in this package
	 * can read them directly and bypass the getters.
	 */
	String ppt_id,embedid,pptlink,test_name,faculty_id,faculty_name,faculty_img,activityName,ppt_name,teacherid,due_date,Topic,Schedule_day,Schedule_month,session_date,batch_id,batch_name,desc,topic_id;
	/**
	 * The three ints start at 0, which a reader cannot tell apart from an explicit 0 set by
	 * setActive, setRating_alert or setType.
	 */
	int active,rating_alert,type;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getFaculty_img() {
		return faculty_img;
	}

	public void setFaculty_img(String faculty_img) {
		this.faculty_img = faculty_img;
	}

	public String getTopic_id() {
		return topic_id;
	}

	public void setTopic_id(String topic_id) {
		this.topic_id = topic_id;
	}

	public String getTest_name() {
		return test_name;
	}

	public void setTest_name(String test_name) {
		this.test_name = test_name;
	}

	public String getPpt_id() {
		return ppt_id;
	}

	public void setPpt_id(String ppt_id) {
		this.ppt_id = ppt_id;
	}

	public String getPpt_name() {
		return ppt_name;
	}

	public void setPpt_name(String ppt_name) {
		this.ppt_name = ppt_name;
	}

	public String getTeacherid() {
		return teacherid;
	}

	public void setTeacherid(String teacherid) {
		this.teacherid = teacherid;
	}

	public String getDue_date() {
		return due_date;
	}

	public void setDue_date(String due_date) {
		this.due_date = due_date;
	}

	public String getEmbedid() {
		return embedid;
	}

	public void setEmbedid(String embedid) {
		this.embedid = embedid;
	}

	public String getPptlink() {
		return pptlink;
	}

	public void setPptlink(String pptlink) {
		this.pptlink = pptlink;
	}

	public String getTopic() {
		return Topic;
	}

	/**
	 * Topic, Schedule_day and Schedule_month begin with a capital, so their setters assign without
	 * this; the lower-case parameter names do not shadow the fields.
	 */
	public void setTopic(String topic) {
		Topic = topic;
	}

	public String getSchedule_day() {
		return Schedule_day;
	}

	public void setSchedule_day(String schedule_day) {
		Schedule_day = schedule_day;
	}

	public String getSchedule_month() {
		return Schedule_month;
	}

	public void setSchedule_month(String schedule_month) {
		Schedule_month = schedule_month;
	}

	public String getSession_date() {
		return session_date;
	}

	public void setSession_date(String session_date) {
		this.session_date = session_date;
	}

	public String getBatch_id() {
		return batch_id;
	}

	public void setBatch_id(String batch_id) {
		this.batch_id = batch_id;
	}

	public String getBatch_name() {
		return batch_name;
	}

	public void setBatch_name(String batch_name) {
		this.batch_name = batch_name;
	}

	public String getFaculty_id() {
		return faculty_id;
	}

	public void setFaculty_id(String faculty_id) {
		this.faculty_id = faculty_id;
	}

	public String getFaculty_name() {
		return faculty_name;
	}

	public void setFaculty_name(String faculty_name) {
		this.faculty_name = faculty_name;
	}

	public int getActive() {
		return active;
	}

	public void setActive(int active) {
		this.active = active;
	}

	public int getRating_alert() {
		return rating_alert;
	}

	public void setRating_alert(int rating_alert) {
		this.rating_alert = rating_alert;
	}
	
}
