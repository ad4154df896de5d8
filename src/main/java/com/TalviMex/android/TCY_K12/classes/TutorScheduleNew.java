/*
 * Shows a user's schedule grouped by session date. executeQuery posts the user id to the schedule
 * service. getWebResponse turns the returned schedule and activity arrays into ScheduleHandler
 * rows in list, and collects one label per date in dateArr and the matching raw date in
 * dateSessionArr. After the two lists are sorted in step, inflateCircles draws one tappable circle
 * per date, and resetViews with setScheduleList highlights a circle and fills the RecyclerView
 * with list2, the rows of that date. Tapping a row opens a rating panel, and a successful feedback
 * submit clears every list and circle and reloads the schedule.
 */
package com.TalviMex.android.TCY_K12.classes;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.Customviews.CircularImageView;
import com.TalviMex.android.TCY_K12.Customviews.CustomTextviews;
import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.adapters.ScheduleAdapterNew;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.model.ScheduleHandler;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class TutorScheduleNew extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult, ScheduleAdapterNew.ClickListener {
    private Toolbar toolbar;
    private TextView no_item_text;
    private View v;
    RelativeLayout schedule_rl;
    private LinearLayout schedule_cir_con;
    /**
     * Holds the request in flight. Both the schedule load and the feedback submit replace it and
     * body, and getWebResponse tells their answers apart by service type.
     */
    private CallAddr task;
    private ImageView error_message;
    private FormBody.Builder body;
    /**
     * Circle labels, each made of Schedule_day and Schedule_month joined by a newline. After
     * sorting, index i here, child i of schedule_cir_con and index i of dateSessionArr all refer
     * to the same date.
     */
    private ArrayList<String> dateArr = new ArrayList<>();
    /**
     * Raw session_date strings, each kept once. setScheduleList matches rows, ignoring case,
     * against the entry at the chosen index.
     */
    private ArrayList<String> dateSessionArr = new ArrayList<>();
    /**
     * Every schedule row (type 1) and activity row (type 2) from the responses. The load only
     * appends to it, so the feedback path clears it before reloading.
     */
    private List<ScheduleHandler> list = new ArrayList<>();
    /**
     * Rows of the selected date only. This is the list handed to the adapter, and ItemClicked
     * indexes it with the adapter position, so its order must match what the adapter shows.
     */
    private List<ScheduleHandler> list2 = new ArrayList<>();
    private RecyclerView recyclerView;
    private ScheduleAdapterNew adapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Index of the last tapped circle, used to reselect a date after a reload when the intent date
     * is absent or not found. It starts at 0, the earliest sorted date.
     */
    int lastSelectedPos=0;
    /**
     * Date from the intent extra session_date. It is never reset, so whenever it matches a loaded
     * date it wins on every reload, including the one after feedback.
     */
    String sessionDate;

    LinearLayout rating_view_container;
    /**
     * True while the rating panel is shown. onBackPressed and the delayed hide in ItemClicked both
     * read it.
     */
    private boolean isViewOpened;

    /**
     * Binds the views, reads the optional session_date extra and starts the first load.
     * error_message also serves as a retry button through onClick.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_main);
        isViewOpened=false;
        sessionDate=getIntent().getStringExtra("session_date");
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        schedule_rl=(RelativeLayout) findViewById(R.id.schedule_rl);
        toolbar=(Toolbar)findViewById(R.id.common_header);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(TutorScheduleNew.this,R.color.title_color));
        getSupportActionBar().setTitle("Schedule");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        rating_view_container=(LinearLayout)findViewById(R.id.rating_view_container);
        schedule_cir_con=(LinearLayout)findViewById(R.id.schedule_cir_con);
        no_item_text=(TextView)findViewById(R.id.no_item_text);
        error_message=(ImageView)findViewById(R.id.no_network);
        error_message.setOnClickListener(this);

        // Nothing is restored from the bundle, so a recreated activity loads the schedule again
        // from scratch.
        executeQuery();
    }

    /**
     * When online, hides the schedule, empty text and error image until getWebResponse decides
     * which to show. When offline, shows only the error image, which retries on tap. user_type is
     * always sent as 2 here.
     */
    private void executeQuery() {
        if(NetworkStatus.getInstance(this).isConnectedToInternet()){
            schedule_rl.setVisibility(View.GONE);
            no_item_text.setVisibility(View.GONE);
            error_message.setVisibility(View.GONE);
            body = new FormBody.Builder()
                    .add("user_id",SharedPrefManager.getPrefVal(this,"user_id"))
                    .add("user_type","2");
            task=new CallAddr(this, CommonUtilities.getDomainThreeUrl(TutorScheduleNew.this)+"/apps/betterthink_app/betterthink_app_20.php/schedulek12",body, CommonUtilities.SERVICE_TYPE.TUTOR_SCHEDULE, this);
            // The loading dialog is tied to this task and is dismissed by hideLoading at the start
            // of getWebResponse, which receives the reply as TUTOR_SCHEDULE.
            CommonUtilities.showLoading(this,task,"Loading List...",false,false);
            task.execute();
        }
        else
        {
            error_message.setVisibility(View.VISIBLE);
            schedule_rl.setVisibility(View.GONE);
            no_item_text.setVisibility(View.GONE);

        }

    }

    /**
     * Rebuilds list2 from every row of list whose session_date equals dateSessionArr[position],
     * ignoring case, then sets a fresh adapter and layout manager over list2. Example: with
     * dateSessionArr [a, b] and rows dated a, b, a, position 0 puts the first and third rows in
     * list2, in their original order. If no row matches, no new adapter is set.
     */
    private void setScheduleList(int position){
        if(list!=null&&list.size()>0){
            try{

                // list2 must be emptied first because the loop below only appends.
                if(list2!=null&&list2.size()>0)
                    list2.clear();
                for(int j=0;j<list.size();j++){
                    // position must be a valid index into dateSessionArr. An out-of-range index
                    // throws here, after list2 has been cleared, and the catch below ends the
                    // method.
                    if(list.get(j).getSession_date().equalsIgnoreCase(dateSessionArr.get(position))){
                        list2.add(list.get(j));
                    }
                }

                if(list2!=null&&list2.size()>0){
                    adapter = new ScheduleAdapterNew(this,list2);
                    mLayoutManager = new LinearLayoutManager(this);
                    recyclerView.setLayoutManager(mLayoutManager);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    adapter.setClickListener(this);
                    recyclerView.setAdapter(adapter);
                }
            }catch(Exception e){

            }

        }
    }

    /**
     * Adds one circle view per dateArr label to schedule_cir_con, so each child index equals its
     * date index. The first circle gets the selected style and the rest the blue one. It only
     * appends, so a reload must empty schedule_cir_con first, as the feedback path does.
     */
    public void inflateCircles() {
        String text;
        for(int i=0;i<dateArr.size();i++)
        {
            // Held in an effectively final local so each click listener captures its own index.
            int circle_pos=i;
            LayoutInflater inflater=(LayoutInflater)getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so layout attributes on the root of schedule_cir_layout
            // are not applied when the view is added below.
            View addView=inflater.inflate(R.layout.schedule_cir_layout, null);

            final TextView textView=(TextView)addView.findViewById(R.id.schedule_cir_text);
            text= dateArr.get(i);
            textView.setText(text);

            if(i==0)
            {
                textView.setBackgroundResource(R.drawable.circle_schedule);
                textView.setTextColor(ContextCompat.getColor(this,R.color.header_bg));
            }
            else {
                textView.setBackgroundResource(R.drawable.circle_schedule_blue);
                textView.setTextColor(ContextCompat.getColor(this,R.color.white));
            }


            addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Remembered so a reload after feedback can fall back to this date when the
                    // intent date does not match.
                    lastSelectedPos=circle_pos;
                    CommonUtilities._Log(CommonUtilities.logs.e,"addView=",circle_pos+":"+textView.getText().toString());

                    // Both calls take the same index, which is valid for dateSessionArr because
                    // the circles were built from the same-sized, in-step dateArr.
                    resetViews(circle_pos);
                    setScheduleList(circle_pos);
                }
            });
            schedule_cir_con.addView(addView);
        }
    }


    /**
     * Paints every circle blue with white text, then gives the circle at selectedView the selected
     * background and header colour. The cast requires each child of schedule_cir_con to be a
     * LinearLayout. An index outside dateArr selects nothing and leaves all circles blue.
     */
    private void resetViews(int selectedView) {
        TextView tempTxtView;
        for(int i=0;i<dateArr.size();i++)
        {
            LinearLayout childAt=(LinearLayout)schedule_cir_con.getChildAt(i);
            tempTxtView=(TextView)childAt.findViewById(R.id.schedule_cir_text);
            tempTxtView.setBackgroundResource(R.drawable.circle_schedule_blue);
            tempTxtView.setTextColor(ContextCompat.getColor(this,R.color.white));
            if(selectedView==i)
            {
                tempTxtView.setBackgroundResource(R.drawable.circle_schedule);
                tempTxtView.setTextColor(ContextCompat.getColor(this,R.color.header_bg));
                // Sends a focus request up the parent chain. An enclosing scroll view, if present,
                // uses it to scroll the chosen circle into view.
                childAt.getParent().requestChildFocus(childAt,childAt);
            }
        }
    }

    /**
     * Only the error image is registered with this listener, so a tap on it retries the schedule
     * load.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.no_network:
                executeQuery();
                break;
        }
    }

    /**
     * Handles both requests this screen sends, chosen by serviceType. The loading dialog is hidden
     * first, whatever the outcome.
     */
    @Override
    public void getWebResponse(String Response, CommonUtilities.SERVICE_TYPE serviceType) {
        CommonUtilities.hideLoading();
        switch (serviceType) {
            case TUTOR_SCHEDULE:
                try {
                    // An empty response is shown as a generic error on the no-item text instead of
                    // being parsed.
                    if (!Response.isEmpty()) {
                        JSONObject result = new JSONObject(Response);
                        // success 1 fills the lists, success 0 shows the server's message, and any
                        // other value changes nothing on screen.
                        if (result.getInt("success")==1) {
                            schedule_rl.setVisibility(View.VISIBLE);
                            JSONArray jsonArray=result.getJSONArray("schedule");
                            JSONObject obj;
                            // Tracks the previous row's date, so a label is only considered when
                            // the date changes between consecutive rows. The contains checks still
                            // keep both lists unique when a date reappears later, for example with
                            // dates a, a, b, a only a and b are added.
                            String lastSessionDate="";
                            for(int i=0;i<jsonArray.length();i++){
                                obj=jsonArray.getJSONObject(i);
                                ScheduleHandler handler=new ScheduleHandler();
                                // Type 1 marks a schedule row and type 2 an activity row.
                                // setScheduleList filters by date only, so both kinds reach the
                                // adapter.
                                handler.setType(1);
                                handler.setTopic_id(obj.getString("topic_id"));
                                handler.setPpt_id(obj.getString("ppt_id"));
                                handler.setPpt_name(obj.getString("ppt_name"));
                                handler.setTeacherid(obj.getString("teacherid"));
                                handler.setDue_date(obj.getString("due_date"));
                                handler.setActive(obj.getInt("active"));
                                handler.setEmbedid(obj.getString("embedid"));
                                // pptlink and faculty_img fall back to empty strings when absent,
                                // and test_name is simply left unset. Every other key is read with
                                // getString or getInt, which throw when the key is missing and end
                                // the parse.
                                if(obj.has("pptlink"))
                                handler.setPptlink(obj.getString("pptlink"));
                                else
                                    handler.setPptlink("");
                                handler.setRating_alert(obj.getInt("rating_alert"));
                                handler.setTopic(obj.getString("Topic"));
                                handler.setSchedule_day(obj.getString("Schedule_day"));
                                handler.setSchedule_month(obj.getString("Schedule_month"));

                                handler.setSession_date(obj.getString("session_date"));
                                handler.setBatch_id(obj.getString("batch_id"));
                                handler.setBatch_name(obj.getString("batch_name"));

                                handler.setFaculty_id(obj.getString("faculty_id"));
                                handler.setFaculty_name(obj.getString("faculty_name"));

                                if(obj.has("faculty_img"))
                                    handler.setFaculty_img(obj.getString("faculty_img"));
                                else
                                    handler.setFaculty_img("");

                                if(obj.has("test_name"))
                                    handler.setTest_name(obj.getString("test_name"));

                                if(!lastSessionDate.equalsIgnoreCase(obj.getString("session_date"))){
                                    lastSessionDate=obj.getString("session_date");
                                    // The label is two lines, day text over month text. dateArr
                                    // compares labels by this exact text.
                                    String textDate = obj.getString("Schedule_day")+"\n"+obj.getString("Schedule_month");
                                    if(!dateArr.contains(textDate)){
                                        dateArr.add(textDate);
                                    }
                                    if(!dateSessionArr.contains(obj.getString("session_date")))
                                        dateSessionArr.add(obj.getString("session_date"));

                                }

                                list.add(handler);
                            }

                            // The activity array is optional, and its rows set no faculty, topic
                            // or ppt fields. lastSessionDate carries over from the schedule loop,
                            // so an activity row on the last schedule date adds no new label.
                            if(result.has("activity")){
                                jsonArray=result.getJSONArray("activity");

                                for(int i=0;i<jsonArray.length();i++){
                                    obj=jsonArray.getJSONObject(i);
                                    ScheduleHandler handler=new ScheduleHandler();
                                    handler.setDue_date(obj.getString("due_date"));
                                    handler.setTopic(obj.getString("Topic"));
                                    handler.setSchedule_day(obj.getString("Schedule_day"));
                                    handler.setSchedule_month(obj.getString("Schedule_month"));
                                    handler.setSession_date(obj.getString("session_date"));
                                    handler.setBatch_id(obj.getString("batch_id"));
                                    handler.setBatch_name(obj.getString("batch_name"));
                                    handler.setActivityName(obj.getString("activityName"));
                                    handler.setDesc(obj.getString("desc"));
                                    handler.setType(2);
                                    if(!lastSessionDate.equalsIgnoreCase(obj.getString("session_date"))){
                                        lastSessionDate=obj.getString("session_date");
                                        String textDate = obj.getString("Schedule_day")+"\n"+obj.getString("Schedule_month");
                                        if(!dateArr.contains(textDate)){
                                            dateArr.add(textDate);
                                        }
                                        if(!dateSessionArr.contains(obj.getString("session_date")))
                                            dateSessionArr.add(obj.getString("session_date"));

                                    }

                                    list.add(handler);
                                }
                            }

                            CommonUtilities._Log(CommonUtilities.logs.e,"TTN","dateArr="+dateArr.toString());
                            CommonUtilities._Log(CommonUtilities.logs.e,"TTN","dateSessionArr="+dateSessionArr.toString());
                            // The session dates are sorted and the labels follow them, so circle i
                            // shows the date of dateSessionArr[i].
                            ArrayList<String> unsortedDates = new ArrayList<>(dateSessionArr), labels = new ArrayList<>(dateArr);
                            // Sorting uses string order, so dates come out chronological only when
                            // their text sorts that way. Example: dates [b, a] with labels [Lb,
                            // La] become [a, b]. Position 0 then finds a at index 1 of the
                            // unsorted copy and takes label La, giving [La, Lb].
                            Collections.sort(dateSessionArr);
                            for (int i = 0; i < dateSessionArr.size(); i++)
                                dateArr.set(i, labels.get(unsortedDates.indexOf(dateSessionArr.get(i))));
                            CommonUtilities._Log(CommonUtilities.logs.e,"TTN","sorted dateArr="+dateArr.toString());
                            CommonUtilities._Log(CommonUtilities.logs.e,"TTN","sorted dateSessionArr="+dateSessionArr.toString());
                            // With no dates, no circles are drawn and no list is set.
                            if( dateArr.size()>0)
                            {
                                inflateCircles();
                                // Preselect the date passed in the intent, otherwise the last selected one
                                boolean found=false;
                                // The loop does not stop at a match, but dateSessionArr holds each
                                // date once, so at most one index matches.
                                if(sessionDate!=null&&!sessionDate.equalsIgnoreCase("")){
                                    for(int i=0;i<dateSessionArr.size();i++){
                                        if(sessionDate.equalsIgnoreCase(dateSessionArr.get(i))){
                                            found=true;
                                            resetViews(i);
                                            setScheduleList(i);
                                        }
                                    }
                                }
                                // lastSelectedPos is 0 on the first load, which selects the
                                // earliest sorted date. After a reload it is the circle last
                                // tapped.
                                if(!found){
                                    resetViews(lastSelectedPos);
                                    setScheduleList(lastSelectedPos);
                                }
                            }

                        } else if (result.getInt("success")==0) {
                            schedule_rl.setVisibility(View.GONE);
                            no_item_text.setText(result.getString("message"));
                            no_item_text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        schedule_rl.setVisibility(View.GONE);
                        no_item_text.setText("Something went wrong, please try again later.");
                        no_item_text.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {

                }
                break;


            // On success every list and circle is cleared before executeQuery, because the
            // schedule branch only appends to the lists and inflateCircles only adds views.
            case SCHEDULE_FEEDBACK:
                if(!Response.isEmpty()){
                    try {
                        JSONObject result=new JSONObject(Response);
                        if (result.getInt("success")==1) {
                            if(list!=null)
                                list.clear();
                            if(list2!=null)
                                list2.clear();
                            if(dateSessionArr!=null)
                                dateSessionArr.clear();
                            if(dateArr!=null)
                                dateArr.clear();
                            try {

                                schedule_cir_con.removeAllViews();
                            } catch (Exception e) {
                                CommonUtilities._Log(CommonUtilities.logs.e, "exception", " circle view " + e.toString());
                            }
                            // The reload replaces task and body, which until now held the feedback
                            // request that has just answered.
                            executeQuery();
                            CommonUtilities.showToast(this,result.getString("message"));
                        }
                        else{
                            CommonUtilities.showToast(this,result.getString("message"));
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                else
                    CommonUtilities.showToast(this,CommonUtilities.checkErrorMessage(Response));
                break;
        }
    }



    /**
     * The toolbar's up arrow goes through onBackPressed, so it first closes an open rating panel
     * instead of leaving the screen.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the screen width, the width of the first circle and the left edge of the circle at pos
     * to work out how many circles fit and half-widths around them. It needs circles that are
     * already laid out and returns nothing. Example: a 1080-pixel screen with 120-pixel circles
     * gives dsqty 9, width 540 and exWidth 60.
     */
    public void setScrollTracks(int pos) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int px = dm.widthPixels;

        int x, dsqty = 0;
        x = schedule_cir_con.getChildAt(0).getWidth();

        try {
            // Before layout a circle's width is 0, so this integer division throws
            // ArithmeticException. The catch leaves dsqty at 0.
            dsqty = px / x;
        } catch (Exception e) {
            e.printStackTrace();
        }

        int x2 = schedule_cir_con.getChildAt(pos).getLeft();

        int width = dsqty * x / 2;
        int exWidth = x / 2;
    }
    /**
     * Opens the rating panel for row position of list2. It slides rating_view_container up,
     * inflates the rating layout into it, fills batch, teacher name and photo from that row, and
     * wires the close, rating and submit controls. The position is the adapter's index and is
     * valid only while list2 holds the rows the adapter shows.
     */
    @Override
    public void ItemClicked(View view, int position) {
        isViewOpened=true;
        // Loads the slide up animation for dialog box
        Animation animSlideUp = AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_up);
        rating_view_container.startAnimation(animSlideUp);
        rating_view_container.setVisibility(View.VISIBLE);

        // After 470 ms the toolbar and schedule area are hidden, but only if the panel is still
        // open. If the panel is closed before then, they stay visible.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isViewOpened){
                    findViewById(R.id.common_header).setVisibility(View.GONE);
                    findViewById(R.id.schedule_rl).setVisibility(View.GONE);
                }
            }
        }, 470);


        View inflate = getLayoutInflater().inflate(R.layout.session_rating_dialog1, null);

        CustomTextviews rate_txt = (CustomTextviews) inflate.findViewById(R.id.rate_txt);
        rate_txt.setCustomTypeface(CommonUtilities.TYPE_FACE.OSWALD, Typeface.NORMAL);
        CustomTextviews session_txt = (CustomTextviews) inflate.findViewById(R.id.session_txt);
        session_txt.setCustomTypeface(CommonUtilities.TYPE_FACE.OSWALD, Typeface.NORMAL);
        CustomTextviews course = (CustomTextviews) inflate.findViewById(R.id.course);
        course.setCustomTypeface(CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CustomTextviews faculty_name = (CustomTextviews) inflate.findViewById(R.id.faculty_name);
        faculty_name.setCustomTypeface(CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        final CustomTextviews service = (CustomTextviews) inflate.findViewById(R.id.service);
        service.setCustomTypeface(CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);

        ImageView close = (ImageView) inflate.findViewById(R.id.close);
        CircularImageView profile_pic = (CircularImageView) inflate.findViewById(R.id.profile_pic);
        final RatingBar rating_bar = (RatingBar) inflate.findViewById(R.id.rating_bar);
        final EditText description = (EditText) inflate.findViewById(R.id.description);
        final CustomTextviews submit = (CustomTextviews) inflate.findViewById(R.id.submit);
        submit.setCustomTypeface(CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);

        // Dialog values to be set
        course.setText(list2.get(position).getBatch_name());
        // From API 24 Html.fromHtml takes a mode flag. Older versions use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            faculty_name.setText(Html.fromHtml("Teacher: <B>" + list2.get(position).getFaculty_name() + "</B>", Html.FROM_HTML_MODE_LEGACY));
        } else {
            faculty_name.setText(Html.fromHtml("Teacher: <B>" + list2.get(position).getFaculty_name() + "</B>"));
        }
        // String concatenation turns a null image value into the text null rather than passing
        // null to Glide. The placeholder shows while the image loads.
        String url = "" + list2.get(position).getFaculty_img();
        Glide.with(TutorScheduleNew.this)
                    .load(url)
                    .asBitmap()
                    .centerCrop()
                    .placeholder(R.drawable.no_image_icon)
                    .into(profile_pic);

        // Close goes through onBackPressed, which hides the panel and removes this inflated view.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        rating_bar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                if (ratingBar.getRating() == 0.0f) {
                    service.setText("");
                    service.setTextColor(ContextCompat.getColor(TutorScheduleNew.this, R.color.titleBadgeText));
                } else if (ratingBar.getRating() == 1.0f) {
                    service.setText("Very Bad Service!");
                    service.setTextColor(ContextCompat.getColor(TutorScheduleNew.this,R.color.titleBadgeText));
                } else if (ratingBar.getRating() == 2.0f) {
                    service.setText("Bad Service!");
                    service.setTextColor(ContextCompat.getColor(TutorScheduleNew.this,R.color.titleBadgeText));
                } else if (ratingBar.getRating() == 3.0f) {
                    service.setText("Good Service!");
                    service.setTextColor(ContextCompat.getColor(TutorScheduleNew.this,R.color.gold_color));
                } else if (ratingBar.getRating() == 4.0f) {
                    service.setText("Very Good Service!");
                    service.setTextColor(ContextCompat.getColor(TutorScheduleNew.this,R.color.gold_color));
                } else if (ratingBar.getRating() == 5.0) {
                    service.setText("Excellent Service!");
                    service.setTextColor(ContextCompat.getColor(TutorScheduleNew.this,R.color.gold_color));
                } else {
                    service.setText("");
                    service.setTextColor(ContextCompat.getColor(TutorScheduleNew.this,R.color.titleBadgeText));
                }
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A rating is required, and a rating of 3 or less also needs a non-blank
                // description. Example: 3 stars with an empty box is refused, while 4 stars with
                // an empty box is sent.
                if (rating_bar.getRating() == 0.0f) {
                    CommonUtilities.showToast(TutorScheduleNew.this, "Please give rating");
                } else if (rating_bar.getRating() <= 3.0 && description.getText().toString().trim().isEmpty()) {
                    CommonUtilities.showToast(TutorScheduleNew.this, "Please give your suggestions");
                } else {
                    if (NetworkStatus.getInstance(TutorScheduleNew.this).isConnectedToInternet()) {
                        // The panel is closed before the request is built. The rating bar and
                        // description still return their values because this listener keeps
                        // references to them after they leave the container.
                        onBackPressed();
                        body = new FormBody.Builder()
                                .add("user_id", SharedPrefManager.getPrefVal(TutorScheduleNew.this, "user_id"))
                                .add("rating", "" + rating_bar.getRating())
                                .add("message", description.getText().toString())
                                .add("faculty_id",list2.get(position).getFaculty_id())
                                .add("batch_id",list2.get(position).getBatch_id())
                                .add("topic_id",list2.get(position).getTopic_id())
                                .add("user_id", SharedPrefManager.getPrefVal(TutorScheduleNew.this, "user_id"));
                        // The answer reaches getWebResponse as SCHEDULE_FEEDBACK, which clears the
                        // lists and reloads the schedule on success.
                        task=new CallAddr(TutorScheduleNew.this, CommonUtilities.getKpcBaseUrl(TutorScheduleNew.this)+"schedule_feedbackK12",body, CommonUtilities.SERVICE_TYPE.SCHEDULE_FEEDBACK,TutorScheduleNew.this);
                        CommonUtilities.showLoading(TutorScheduleNew.this,task,"Loading...",false,false);
                        task.execute();
                    } else {
                        CommonUtilities.showToast(TutorScheduleNew.this, "Please check your internet connection.");
                    }
                }
            }
        });

        // Each opening adds a new panel view to the container. onBackPressed removes all of them
        // when it closes the panel.
        rating_view_container.addView(inflate);
    }

    /**
     * While the rating panel is open, back closes it. It clears isViewOpened first, so the pending
     * delayed hide does nothing, then restores the toolbar and schedule area and removes the
     * inflated panel. Otherwise back leaves the activity as usual.
     */
    @Override
    public void onBackPressed() {

        if(isViewOpened){
            isViewOpened=false;
            rating_view_container.setVisibility(View.GONE);
            findViewById(R.id.common_header).setVisibility(View.VISIBLE);
            findViewById(R.id.schedule_rl).setVisibility(View.VISIBLE);
            rating_view_container.removeAllViews();
        }
        else{
         super.onBackPressed();
        }
    }
}
