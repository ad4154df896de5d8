/*
 * Shows trainer items as list rows. Each row has a weak-area title, an optional exercise
 * suggestion, and video and note links parsed from JSON arrays, with the title and side strip
 * tinted in a cycle of three colors. Items are added one at a time through addItem. Ticking an
 * open item's checkbox opens a confirmation dialog. Confirming posts a target_update form through
 * CallAddr, with this adapter as the callback, and marks the row complete at once. getWebResponse
 * later writes completed = 1 to the local my_trainer_records table when the reply's success code
 * is non-zero.
 */
package com.TalviMex.android.TCY_K12.adapters;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.database.DBHelper;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.model.MyTrainerHandler;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTrainerAdapter extends BaseAdapter implements OnWebServiceResult {

    ArrayList<MyTrainerHandler> data;
    LayoutInflater inflater;
    Context context;
    SpannableString content;
    /**
     * Holds three trainer colors filled by initializeColors; each row picks one by its position
     * modulo 3.
     */
    int[] colors;
    /**
     * The most recent confirmation dialog. Its own buttons dismiss it, and getWebResponse
     * dismisses it again on success. A second tick before the reply arrives replaces it.
     */
    AlertDialog customDialog;
    int pos=0;
    int video_num=0;
    /**
     * Scratch lists shared by every getView call and refilled for each row bound.
     */
    ArrayList<String> videos_arr=new ArrayList<>();
    ArrayList<String> notes_arr=new ArrayList<>();

    String vlinks="";
    String url="";
    DBHelper dbhelper;

    /**
     * The request started by the latest confirmation; it is also passed to showLoading along with
     * the loading message.
     */
    CallAddr update_task;

    /**
     * Set from the item when its box is ticked and read in getWebResponse to choose which database
     * rows to update, so a later tick overwrites it.
     */
    int trainer_id;



    public MyTrainerAdapter(Context context)
    {
        this.context=context;
        // The database helper that getWebResponse uses to record completion locally.
        dbhelper=CommonUtilities.getDBObject(context);
        data=new ArrayList<>();
        inflater= LayoutInflater.from(context);
        initializeColors(context);
    }

    private void initializeColors(Context context) {
        colors=new int[]{ContextCompat.getColor(context,R.color.trainer_color1), ContextCompat.getColor(context,R.color.trainer_color2), ContextCompat.getColor(context,R.color.trainer_color3)};

    }

    /**
     * Appends and refreshes at once, so adding many items triggers one refresh for each.
     */
    public void addItem(MyTrainerHandler item)
    {
        data.add(item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    int checked;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        pos=position;
        View vi=convertView;
        final ViewHolder holder;
        // Only a fresh row is inflated and searched for its views; a recycled row reuses the
        // holder kept in its tag.
        if(convertView==null) {
            vi=inflater.inflate(R.layout.my_trainer_list_row, null);

            holder=new ViewHolder();
            holder.strip=vi.findViewById(R.id.strip);
            holder.tick=(CheckBox) vi.findViewById(R.id.tick);
            holder.weak_area= (TextView) vi.findViewById(R.id.weak_area_txt);
            holder.notes_link_layer=(LinearLayout) vi.findViewById(R.id.notes_links_layer);
            holder.video_link_layer=(LinearLayout) vi.findViewById(R.id.video_links_layer);
            holder.exercise_suggestion= (TextView) vi.findViewById(R.id.exercise_txt_value);
            holder.video_txt=(TextView) vi.findViewById(R.id.video_suggestion);
            holder.ex_txt=(TextView) vi.findViewById(R.id.exercise_txt);
            holder.suggestion_txt=(TextView) vi.findViewById(R.id.notes);
            holder.layer2=(LinearLayout) vi.findViewById(R.id.layer2);
            holder.layer4=(LinearLayout) vi.findViewById(R.id.layer4);
            holder.layer3=(LinearLayout) vi.findViewById(R.id.layer3);
            holder.last_line=vi.findViewById(R.id.view5);
            holder.view4=vi.findViewById(R.id.view4);
            holder.view3=vi.findViewById(R.id.view3);
            holder.view5=vi.findViewById(R.id.view5);

            vi.setTag(holder);
        }
        else
        {
            holder=(ViewHolder) vi.getTag();
        }

        CommonUtilities.setTypeface(context,holder.weak_area, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI,0);
        CommonUtilities.setTypeface(context,holder.exercise_suggestion, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI,0);
        CommonUtilities.setTypeface(context,holder.ex_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI,0);
        CommonUtilities.setTypeface(context,holder.suggestion_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI,0);


        // Cleared first so that links parsed for a previously bound row are not shown again.
        videos_arr.clear();
        String v_link=data.get(position).getVideo_link();
        // The video field must be a JSON array of objects, each with a "videos" key. For example,
        // two objects give two links labelled Video 1 and Video 2. If parsing fails part way, the
        // links read so far are kept and the rest are dropped. If the whole string fails to parse,
        // the list stays empty and the section is hidden.
        try {
            JSONArray vlinks_arr = new JSONArray(v_link);
            for (int i = 0; i < vlinks_arr.length(); i++) {
                JSONObject jo = vlinks_arr.getJSONObject(i);
                videos_arr.add(jo.getString("videos"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Removes the links a recycled row still carries before this row's links are added.
        holder.video_link_layer.removeAllViews();

        if(videos_arr.size()==0){
            holder.layer3.setVisibility(View.GONE);
            holder.view4.setVisibility(View.GONE);
        }
        else {
            holder.layer3.setVisibility(View.VISIBLE);
            holder.view4.setVisibility(View.VISIBLE);

            for (int j = 0; j < videos_arr.size(); j++) {
                TextView tv = new TextView(context);
                ActionBar.LayoutParams lp = new ActionBar.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(5, 5, 10, 5);
                tv.setLayoutParams(lp);

                // Each URL is placed in an HTML anchor, and LinkMovementMethod makes the anchor
                // open when tapped.
                tv.setText(Html.fromHtml("<a href='" + videos_arr.get(j) + "'>" + " Video " + (j + 1) + "\t\t" + "</a>"));
                tv.setMovementMethod(LinkMovementMethod.getInstance());
                tv.setHighlightColor(Color.TRANSPARENT);
                tv.setClickable(true);
                holder.video_link_layer.addView(tv);
            }
        }

        notes_arr.clear();
        String n_link=data.get(position).getNote_link();
        // Only the exact text "[]" hides the notes section. Any other string shows it, and if
        // parsing yields no notes, a single "-" is shown in their place.
        if(n_link.equalsIgnoreCase("[]"))
        {
            holder.layer4.setVisibility(View.GONE);
            holder.view5.setVisibility(View.GONE);
        }
        else {
            holder.layer4.setVisibility(View.VISIBLE);
            holder.view5.setVisibility(View.VISIBLE);
            try {
                JSONArray nlinks_arr = new JSONArray(n_link);
                for (int i = 0; i < nlinks_arr.length(); i++) {
                    JSONObject jo = nlinks_arr.getJSONObject(i);
                    notes_arr.add(jo.getString("notes"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Old note links are cleared only on this branch; when the section is hidden, its
            // stale links stay inside the hidden layer.
            holder.notes_link_layer.removeAllViews();

            if (notes_arr.size() == 0) {
                TextView tv = new TextView(context);
                ActionBar.LayoutParams lp = new ActionBar.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(5, 5, 10, 5);
                tv.setLayoutParams(lp);

                tv.setText("-");
                holder.notes_link_layer.addView(tv);
            } else {

                for (int j = 0; j < notes_arr.size(); j++) {
                    TextView tv = new TextView(context);
                    ActionBar.LayoutParams lp = new ActionBar.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(5, 5, 10, 5);
                    tv.setLayoutParams(lp);

                    tv.setText(Html.fromHtml("<a href='" + notes_arr.get(j) + "'>" + " Note " + (j + 1) + "\t\t" + "</a>"));
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setHighlightColor(Color.TRANSPARENT);
                    tv.setClickable(true);
                    holder.notes_link_layer.addView(tv);
                }
            }
        }






        holder.weak_area.setText(data.get(position).getWeak_area());


        // An empty exercise suggestion hides its layer and the divider above it; otherwise the
        // text is shown.
        if(data.get(position).getEx_suggestion().equalsIgnoreCase("") || data.get(position).getEx_suggestion().equalsIgnoreCase(null))
        {
            holder.layer2.setVisibility(View.GONE);
            holder.view3.setVisibility(View.GONE);
        }
        else {
            holder.layer2.setVisibility(View.VISIBLE);
            holder.view3.setVisibility(View.VISIBLE);
            holder.exercise_suggestion.setText(data.get(position).getEx_suggestion());
        }

        // The box state is set on every bind because the checkbox is recycled. A completed item
        // gets a checked, disabled box so it cannot be unticked, and an open item gets an enabled,
        // unchecked one.
        if (data.get(position).getTaskCompleted()==0) {
            holder.tick.setChecked(false);
            holder.tick.setEnabled(true);
        } else {
            holder.tick.setChecked(true);
            holder.tick.setEnabled(false);
        }
        // For example, position 4 gives 4 % 3 = 1, so the strip and title use the second color.
        holder.strip.setBackgroundColor(colors[position%3]);
        holder.weak_area.setTextColor(colors[position%3]);

        // Checking the box asks for confirmation before marking the topic as revised on the server
        holder.tick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click has already toggled the box when onClick runs, so isChecked means the
                // user has just ticked it. Unticking is possible only while the box is enabled,
                // and it resets the item's flag to 0.
                if (((CheckBox) v).isChecked())
                {
                    // Kept in a field so that getWebResponse knows which trainer's records to
                    // update.
                    trainer_id=data.get(position).getTrainerId();

                    AlertDialog.Builder alert_builder=new AlertDialog.Builder(context);

                    LayoutInflater inflater = LayoutInflater.from(context);
                    View view = inflater.inflate(R.layout.alert_dialog, null);

                    TextView alert_title= (TextView) view.findViewById(R.id.title);
                    View bottom_line=view.findViewById(R.id.header_separator);
                    TextView alert_cross= (TextView) view.findViewById(R.id.cross);
                    TextView alert_text= (TextView) view.findViewById(R.id.text);
                    Button alert_ok= (Button) view.findViewById(R.id.positive);
                    Button alert_cancel= (Button) view.findViewById(R.id.negative);

                    // The title, separator and cross are hidden, so the texts set on them below
                    // never show; only the message and the two buttons are visible.
                    alert_title.setVisibility(View.GONE);
                    bottom_line.setVisibility(View.GONE);
                    alert_cross.setVisibility(View.GONE);

                    CommonUtilities.setTypeface(context,alert_cross, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT,0);

                    alert_title.setText("Confirmation");
                    alert_text.setText("I have revised this topic");
                    alert_ok.setText("Yes");
                    alert_cancel.setText("Not Yet");
                    // Not cancelable, so the user must pick a button. Otherwise dismissing the
                    // dialog would leave the box ticked with no request sent.
                    alert_builder.setCancelable(false);
                    alert_builder.setView(view);
                    customDialog = alert_builder.create();

                    alert_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            customDialog.dismiss();
                            // The form carries the action name, the linked user id from shared
                            // preferences, the trainer id, the topic id and completed = 1.
                            FormBody.Builder params = new FormBody.Builder();
                            params.add("action", "target_update");
                            params.add("user_id", SharedPrefManager.getPrefVal(context, "k12_linked_id"));
                            params.add("trainer_id", data.get(position).getTrainerId()+"");
                            params.add("topic_id",data.get(position).getTopic_id()+"");
                            params.add("completed","1");

                            NetworkStatus networkStatus = NetworkStatus.getInstance(context);
                            // Without a connection, only a toast is shown and no request is made.
                            if (networkStatus.isConnectedToInternet()) {
                                update_task = new CallAddr(context, "" + CommonUtilities.getDomainOneUrl(context)+"/app/sas_wts_Services/k12_app_services_20.php", params, CommonUtilities.SERVICE_TYPE.UPDATE_TASK, MyTrainerAdapter.this);
                                CommonUtilities.showLoading(context, update_task, "Please wait...", false, false);
                                update_task.execute();

                                // The row and its item are marked complete when the request
                                // starts, before any reply; getWebResponse does not change either
                                // one.
                                holder.tick.setChecked(true);
                                holder.tick.setEnabled(false);
                                data.get(position).setTaskCompleted(1);


                            } else {
                                CommonUtilities.showToast(context, "Check your internet connection");
                            }


                        }
                    });

                    // Declining returns the box to the unchecked, enabled state, which undoes the
                    // toggle made by the click.
                    alert_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            customDialog.dismiss();
                            holder.tick.setChecked(false);
                            holder.tick.setEnabled(true);
                        }
                    });


                    customDialog.show();
                }
                else
                    {

                        data.get(position).setTaskCompleted(0);
                    }
                }
        });





        return vi;
    }


    /**
     * Caches the row's child views so recycled rows skip view lookups; last_line and view5 both
     * refer to the same view.
     */
    class ViewHolder
    {
        CheckBox tick;
        TextView weak_area,video_txt,ex_txt,suggestion_txt;
        TextView exercise_suggestion;
        LinearLayout notes_link_layer,video_link_layer,layer2,layer3,layer4,layer5;
        View strip;
        View view3,view4,view5,last_line;
    }


    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE type) {
        CommonUtilities.hideLoading();

        switch (type) {

            case UPDATE_TASK:
                CommonUtilities.hideLoading();
                // An empty reply shows the generic error toast and changes nothing.
                if (!(result.equalsIgnoreCase(null)) && !(result.equals(""))) {
                    try {
                        JSONObject json_res = new JSONObject(result);
                        // The reply must be a JSON object with an integer "success" field. A value
                        // of 0 shows the server's message as a rejection, and any other value
                        // counts as success. A reply that is not JSON, or lacks the field, falls
                        // into the catch and shows the generic toast.
                        int success_id = json_res.getInt("success");
                        switch (success_id) {
                            case 0:
                                CommonUtilities.showToast(context, json_res.getString("message"));
                                break;
                            default:
                                customDialog.dismiss();
                                customDialog.cancel();
                                ContentValues contentValues=new ContentValues();
                                contentValues.put("completed",1);

                                // The WHERE clause matches the linked user id and the stored
                                // trainer_id but not the topic, so every record of that trainer
                                // for this user is set to completed.
                                dbhelper.updateRecords("my_trainer_records",contentValues,"user_id = '" + SharedPrefManager.getPrefVal(context, "k12_linked_id")+"' AND trainer_id = '"+trainer_id+"'",null);



                                CommonUtilities.showToast(context, json_res.getString("message"));


                                break;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtilities.showToast(context, "Something went wrong. Try later.");
                    }
                } else
                {
                    CommonUtilities.showToast(context, "Something went wrong. Try later.");
                }
                break;
        }
    }
}
