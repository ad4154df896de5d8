/*
 * Turns a subjects JSON document into data for tabbed pack screens: getTabs reads one tab title
 * per entry of the "subjects" array, and getTabData reads the topic list of the subject at a given
 * tab position. Both methods parse the whole string on each call and share no state. A caller can
 * match tab index to subject index because both walk the same array in order. A parse error is
 * printed, not thrown, so callers get the items read before the failure, or an empty list.
 */
package com.TalviMex.android.TCY_K12.supportclasses;

import com.TalviMex.android.TCY_K12.model.MyPacksTopicsBean;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPacksJSON {
    /**
     * Returns the "subject_name" of each subject in array order, so list index i is subject i and
     * can be passed as the position to getTabData. If the string is not valid JSON, has no
     * "subjects" array, or an entry has no name, the exception is caught and the names collected
     * so far are returned.
     */
    public static List<String> getTabs(String jsonObjectString)
    {
        List<String> tabList = new ArrayList<>();
        try
        {
            JSONObject jsonObject = new JSONObject(jsonObjectString);
            JSONArray jArray = jsonObject.getJSONArray("subjects");
            for (int i=0; i < jArray.length(); i++)
            {
                JSONObject jsonObject1 = jArray.getJSONObject(i);
                tabList.add(jsonObject1.getString("subject_name"));
                // Each name goes to the app's logging helper with a fixed suffix appended; this
                // only logs and does not affect the returned list.
                CommonUtilities._Log(CommonUtilities.logs.e,"Tab Name",jsonObject1.getString("subject_name")+"  efef");
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return tabList;
    }

    /**
     * Position must be a valid index into "subjects". An out-of-range index makes getJSONObject
     * throw JSONException, which is caught, so an empty list is returned.
     */
    public static List<MyPacksTopicsBean> getTabData(String jsonObjectString,int position)
    {
        MyPacksTopicsBean myPacksTopicsBean;
        List<MyPacksTopicsBean> topicList = new ArrayList<>();
        try
        {
            JSONObject jsonObject = new JSONObject(jsonObjectString);
            JSONArray subject = jsonObject.getJSONArray("subjects");
            JSONObject jsonSubject = subject.getJSONObject(position);
            JSONArray topics = jsonSubject.getJSONArray("topics");
            for (int i=0; i<topics.length();i++)
            {
                myPacksTopicsBean = new MyPacksTopicsBean();
                // The outer jsonObject variable is reused for the current topic; the root object
                // is not needed after the subject is found.
                jsonObject = topics.getJSONObject(i);
                // Each key is optional, and its setter is only called when the key is present. If
                // a present value cannot be read as the requested type, the exception ends the
                // loop and this topic is not added.
                if (jsonObject.has("topic_id"))
                {
                   myPacksTopicsBean.setTopic_id(jsonObject.getInt("topic_id"));
                }

                if (jsonObject.has("topic_name"))
                {
                    myPacksTopicsBean.setTopic_name(jsonObject.getString("topic_name"));
                }

                if (jsonObject.has("online_tests"))
                {
                    myPacksTopicsBean.setOnline_tests(jsonObject.getInt("online_tests"));
                }

                if (jsonObject.has("offline_tests"))
                {
                    myPacksTopicsBean.setOffline_tests(jsonObject.getInt("offline_tests"));
                }

                if (jsonObject.has("attempted_tests"))
                {
                    myPacksTopicsBean.setAttempted_tests(jsonObject.getInt("attempted_tests"));
                }

                if (jsonObject.has("download_status"))
                {
                    myPacksTopicsBean.setDownload_status(jsonObject.getInt("download_status"));
                }
                if (jsonObject.has("sub_name"))
                {
                    myPacksTopicsBean.setSub_name(jsonObject.getString("sub_name"));
                }
                if (jsonObject.has("text_line"))
                {
                    myPacksTopicsBean.setText_line(jsonObject.getString("text_line"));
                }
                // The bean is added only after all its fields are read, so a topic that fails
                // part-way never appears half-filled.
                topicList.add(myPacksTopicsBean);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return topicList;

    }
}
