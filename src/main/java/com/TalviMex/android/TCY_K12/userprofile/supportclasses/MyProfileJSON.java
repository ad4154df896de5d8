/*
 * Each of the four methods parses the text of one JSON array, walks it in order and copies every
 * present key of an element into a new bean through its setter. The list therefore keeps the
 * array's order and has one bean per element read.
 */
package com.TalviMex.android.TCY_K12.userprofile.supportclasses;

import com.TalviMex.android.TCY_K12.userprofile.bean.LeaveStatusBean;
import com.TalviMex.android.TCY_K12.userprofile.bean.ProfileAttendanceHandler;
import com.TalviMex.android.TCY_K12.userprofile.bean.ProfileCourseHandler;
import com.TalviMex.android.TCY_K12.userprofile.bean.ProfileFeeHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the parts of the student_profile answer. Each part is a JSON array of objects:
 * <ul>
 * <li>"course": course_name, end_date, batch_name</li>
 * <li>"fee": amount, button_text ("Pay" or "Paid"), date, pay_link</li>
 * <li>"attendance": batch_id, batch_name, percentage (a number)</li>
 * <li>"leave_records": fromdate, todate, status, reason, batch_name, status_val (an int),
 * month (the keys of the "details" rows that LeaveStatus reads)</li>
 * </ul>
 * Each key is optional; a missing one leaves the bean's field unset. A JSON error stops parsing
 * and returns the rows read so far, so the result is never null.
 */
public class MyProfileJSON {

    public static List<ProfileCourseHandler> getCourseData(String jsonArrayString) {
        List<ProfileCourseHandler> list = new ArrayList<>();
        try {
            // Text that is not a JSON array throws here, and the method returns an empty list.
            JSONArray jArray = new JSONArray(jsonArrayString);
            for (int i = 0; i < jArray.length(); i++) {
                // An element that is not an object throws. For an array of two objects followed by
                // a string, the list holds the two beans built from the objects.
                JSONObject row = jArray.getJSONObject(i);
                ProfileCourseHandler bean = new ProfileCourseHandler();
                // has() checks only that the key is present, and getString turns a non-string
                // value into its text, so a number is still stored as a string.
                if (row.has("course_name"))
                    bean.setCourse_name(row.getString("course_name"));
                if (row.has("end_date"))
                    bean.setEnd_date(row.getString("end_date"));
                if (row.has("batch_name"))
                    bean.setBatch_name(row.getString("batch_name"));
                // Added even when no key matched, which gives a bean whose fields are all null.
                list.add(bean);
            }
        } catch (JSONException e) {
            // The exception is logged and not rethrown, so the caller sees only the shorter list.
            e.printStackTrace();
        }
        return list;
    }

    public static List<ProfileFeeHandler> getFeeData(String jsonArrayString) {
        List<ProfileFeeHandler> list = new ArrayList<>();
        try {
            JSONArray jArray = new JSONArray(jsonArrayString);
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject row = jArray.getJSONObject(i);
                ProfileFeeHandler bean = new ProfileFeeHandler();
                // An amount sent as the number 500 is stored as "500".
                if (row.has("amount"))
                    bean.setAmount(row.getString("amount"));
                if (row.has("button_text"))
                    bean.setButton_text(row.getString("button_text"));
                if (row.has("date"))
                    bean.setDate(row.getString("date"));
                if (row.has("pay_link"))
                    bean.setPay_link(row.getString("pay_link"));
                list.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static List<ProfileAttendanceHandler> getAttendanceData(String jsonArrayString) {
        List<ProfileAttendanceHandler> list = new ArrayList<>();
        try {
            JSONArray jArray = new JSONArray(jsonArrayString);
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject row = jArray.getJSONObject(i);
                ProfileAttendanceHandler bean = new ProfileAttendanceHandler();
                if (row.has("batch_id"))
                    bean.setBatch_id(row.getString("batch_id"));
                if (row.has("batch_name"))
                    bean.setBatch_name(row.getString("batch_name"));
                // A percentage sent as 72.5 is stored as "72.5", the text the bean's getter later
                // returns.
                if (row.has("percentage"))
                    bean.setPercentage(row.getString("percentage"));
                list.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static List<LeaveStatusBean> getLeaveRecordData(String jsonArrayString) {
        List<LeaveStatusBean> list = new ArrayList<>();
        try {
            JSONArray jArray = new JSONArray(jsonArrayString);
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject row = jArray.getJSONObject(i);
                LeaveStatusBean bean = new LeaveStatusBean();
                if (row.has("fromdate"))
                    bean.setFromdate(row.getString("fromdate"));
                if (row.has("todate"))
                    bean.setTodate(row.getString("todate"));
                if (row.has("status"))
                    bean.setStatus(row.getString("status"));
                if (row.has("reason"))
                    bean.setReason(row.getString("reason"));
                if (row.has("batch_name"))
                    bean.setBatch_name(row.getString("batch_name"));
                if (row.has("status_val"))
                    bean.setStatusVal(row.getInt("status_val"));
                // The JSON key is month, but it fills monthName.
                if (row.has("month"))
                    bean.setMonthName(row.getString("month"));
                list.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
