/*
 * Tracks a position as a section counter plus a counter within that section, along with a
 * submitted flag. The counters start at 0 and the flag at false until they are set.
 */
package com.TalviMex.android.TCY_K12.model;

public class SubmitHandler {
	int sectionCounter,inSectionCounter;
	boolean isSubmitted=false;
	
	public int getSectionCounter() {
		return sectionCounter;
	}

	public void setSectionCounter(int sectionCounter) {
		this.sectionCounter = sectionCounter;
	}

	public int getInSectionCounter() {
		return inSectionCounter;
	}

	public void setInSectionCounter(int inSectionCounter) {
		this.inSectionCounter = inSectionCounter;
	}

	public boolean isSubmitted() {
		return isSubmitted;
	}

	public void setSubmitted(boolean isSubmitted) {
		this.isSubmitted = isSubmitted;
	}
}
