/*
 * Holds one section's analysis figures, all stored as strings exactly as set. Counts, scores and
 * time taken are not parsed or checked here, and they start as null.
 */
package com.TalviMex.android.TCY_K12.model;

public class SectionwiseAnalysisHandler {	
	/**
	 * Package-private, so other classes in this package can read these without the getters;
	 * readers must convert the numeric-looking values before doing any arithmetic.
	 */
	String sec_num,sec_name,sec_attempt,sec_correct,sec_score,sec_timetaken,sec_ques;

	
	public String getSec_name() {
		return sec_name;
	}

	public void setSec_name(String sec_name) {
		this.sec_name = sec_name;
	}

	public String getSec_attempt() {
		return sec_attempt;
	}

	public void setSec_attempt(String sec_attempt) {
		this.sec_attempt = sec_attempt;
	}

	public String getSec_correct() {
		return sec_correct;
	}

	public void setSec_correct(String sec_correct) {
		this.sec_correct = sec_correct;
	}

	public String getSec_score() {
		return sec_score;
	}

	public void setSec_score(String sec_score) {
		this.sec_score = sec_score;
	}

	public String getSec_timetaken() {
		return sec_timetaken;
	}

	public void setSec_timetaken(String sec_timetaken) {
		this.sec_timetaken = sec_timetaken;
	}

	public String getSec_ques() {
		return sec_ques;
	}

	public void setSec_ques(String sec_ques) {
		this.sec_ques = sec_ques;
	}

	public String getSec_num() {
		return sec_num;
	}

	public void setSec_num(String sec_num) {
		this.sec_num = sec_num;
	}	
}
