/*
 * Pairs a course name with a double progress value, which reads 0.0 until set; no range is
 * enforced.
 */
package com.TalviMex.android.TCY_K12.model;

public class CourseAttendanceBean {

    String CourseName;

    public String getCourseName() {
        return CourseName;
    }

    public void setCourseName(String courseName) {
        CourseName = courseName;
    }

    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    double progress;
}
