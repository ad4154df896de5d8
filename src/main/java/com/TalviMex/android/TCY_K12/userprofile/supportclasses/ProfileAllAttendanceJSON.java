package com.TalviMex.android.TCY_K12.userprofile.supportclasses;

import com.TalviMex.android.TCY_K12.userprofile.bean.ProfileAllAttendanceHandler;
import com.TalviMex.android.TCY_K12.userprofile.bean.ProfileBatchAttendanceHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the attendance_details answer. Its "batch" is a JSON array of objects with batch_id (a
 * number), batch_name and data; data is an array of days, each with date and status ("Present",
 * "Leave" or another word). Each key is optional; a JSON error stops parsing and returns the rows
 * read so far, so the result is never null.
 */
public class ProfileAllAttendanceJSON {

    public static List<ProfileAllAttendanceHandler> getAllAttendanceData(String jsonArrayString) {
        List<ProfileAllAttendanceHandler> list = new ArrayList<>();
        try {
            JSONArray jArray = new JSONArray(jsonArrayString);
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject row = jArray.getJSONObject(i);
                ProfileAllAttendanceHandler bean = new ProfileAllAttendanceHandler();
                if (row.has("batch_id"))
                    bean.setBatch_id(row.getString("batch_id"));
                if (row.has("batch_name"))
                    bean.setBatch_name(row.getString("batch_name"));
                // Kept as text: the screen parses it again when the batch is chosen.
                if (row.has("data"))
                    bean.setData(row.getJSONArray("data").toString());
                list.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static List<ProfileBatchAttendanceHandler> getBatchAttendanceData(String jsonArrayString) {
        List<ProfileBatchAttendanceHandler> list = new ArrayList<>();
        try {
            JSONArray jArray = new JSONArray(jsonArrayString);
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject row = jArray.getJSONObject(i);
                ProfileBatchAttendanceHandler bean = new ProfileBatchAttendanceHandler();
                if (row.has("date"))
                    bean.setDate(row.getString("date"));
                if (row.has("status"))
                    bean.setStatus(row.getString("status"));
                list.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
