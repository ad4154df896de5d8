/*
 * Holds one saved test-history record as plain mutable fields, read and written through getters
 * and setters with no logic linking them. Five string fields start as empty strings, so their
 * getters return "" rather than null before a setter runs. The remaining fields start as null, 0
 * or false.
 */
package com.TalviMex.android.TCY_K12.model;

public class SaveHistory {

	/**
	 * Package-private, like sectionCount, lang and cat_name, so other classes in this package can
	 * read or write these four directly without the accessors.
	 */
	int isMock;
	int sectionCount;
	private int handle;
	int lang;
	String cat_name;
	/**
	 * Starts empty, so getTestName never returns null unless null is passed to setTestName.
	 */
	private String testname = "";
	private String testdate = "";
	private String testScore = "";
	private String ttakenid;
	private String testId = "";
	private boolean visibile;
	private String  category;
	private int Attempt_Count;
	private String testpercentage;
	private String ttakenid1;
	private String testshare="";
	/**
	 * Explicitly false, which matches the boolean default; only setIsvisibledownpannel changes it.
	 */
	private boolean isvisibledownpannel=false;

	public int getSectionCount() {
		return sectionCount;
	}

	public void setSectionCount(int sectionCount) {
		this.sectionCount = sectionCount;
	}

	public String getCat_name() {
		return cat_name;
	}

	public void setCat_name(String cat_name) {
		this.cat_name = cat_name;
	}

	public int getLang() {
		return lang;
	}

	public void setLang(int lang) {
		this.lang = lang;
	}

	public int getIsMock() {
		return isMock;
	}

	public void setIsMock(int isMock) {
		this.isMock = isMock;
	}

	public void setTestName(String testname) {
		this.testname = testname;
	}

	public String getTestName() {
		return testname;
	}

	/**
	 * Writes testdate, the field that getTestDate reads; there is no setTestDate.
	 */
	public void setDate(String testdate) {
		this.testdate = testdate;
	}

	public String getTestDate() {
		return testdate;
	}
	
	public String getTestScore() {
		return testScore;
	}
	

	/**
	 * Returns the argument it stores, so a caller can assign and use the score in one expression.
	 */
	public String setTestScore(String testScore) {
		this.testScore = testScore;
		return testScore;
	}
	public void setTestId(String testId){
	
		this.testId = testId;
	}
	public String getTestId(){
		
		return testId;
	}

	public boolean isVisibile() {
		return visibile;
	}

	public void setVisibile(boolean visibile) {
		this.visibile = visibile;
	}

	public String getTtakenid() {
		return ttakenid;
	}

	public void setTtakenid(String ttakenid) {
		this.ttakenid = ttakenid;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public int getAttempt_Count() {
		return Attempt_Count;
	}

	/**
	 * Plain assignment works without this because the parameter name differs from the field only
	 * in the case of its first letter.
	 */
	public void setAttempt_Count(int attempt_Count) {
		Attempt_Count = attempt_Count;
	}

	public String getTestpercentage() {
		return testpercentage;
	}

	public void setTestpercentage(String testpercentage) {
		this.testpercentage = testpercentage;
	}

	public String getTtakenid1() {
		return ttakenid1;
	}

	public void setTtakenid1(String ttakenid1) {
		this.ttakenid1 = ttakenid1;
	}

	public String getTestshare() {
		return testshare;
	}

	public void setTestshare(String testshare) {
		this.testshare = testshare;
	}

	public boolean isIsvisibledownpannel() {
		return isvisibledownpannel;
	}

	public void setIsvisibledownpannel(boolean isvisibledownpannel) {
		this.isvisibledownpannel = isvisibledownpannel;
	}

	public int getHandle() {
		return handle;
	}

	public void setHandle(int handle) {
		this.handle = handle;
	}
}
