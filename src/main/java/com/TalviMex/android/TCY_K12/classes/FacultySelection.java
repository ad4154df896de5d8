/*
 * Lets a student pick one of their subjects and then shows that subject's teachers as tappable
 * rows that open FacultyFeedback. onCreate sets up the toolbar and a subject spinner seeded with a
 * placeholder, then requests the subject list. getWebResponse routes each reply by service type to
 * readResponse or parseFaculty. Choosing a subject clears the rows and requests that subject's
 * faculty, so the spinner callback and the two parsers share idarr, the adapter and name_list.
 */
package com.TalviMex.android.TCY_K12.classes;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.adapters.FacultyListAdapter;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacultySelection extends AppCompatActivity implements View.OnClickListener,OnWebServiceResult,AdapterView.OnItemSelectedListener{
    Toolbar header;
    TextView text_header,stname,tvbatch,page_name,tvname;
    ImageView home;

    /**
     * Both requests post to the same endpoint and differ only in the action field and in the
     * service type that getWebResponse switches on.
     */
    CallAddr sub_service,faculty_service;
    FacultyListAdapter adapter;
    Spinner subjects;
    TextView bk_icon,header_text;
    LinearLayout name_list;
    View fac_view;
    TextView faculty_footer,title;
    String facName;
    String facid;
    ArrayList<String> tname;
    ArrayList<String> tid;
    /**
     * namearr and idarr run parallel to the spinner: index 0 is the placeholder with id "0", and
     * index p holds the subject shown at spinner position p.
     */
    ArrayList<String> namearr,idarr;

    /**
     * Builds the custom action bar, binds the views, and seeds the spinner and the lists before
     * calling getSubjects, because the subject reply appends after the placeholder at index 0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate( savedInstanceState);
        setContentView(R.layout.faculty_selection);
        header = (Toolbar) findViewById(R.id.faculty_header);
        setSupportActionBar(header);
        ViewGroup viewGroup = (ViewGroup) getLayoutInflater().inflate(R.layout.action_bar, null);
        getSupportActionBar().setDisplayShowHomeEnabled(false); // show or hide the default home button
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false); // disable the button
        getSupportActionBar().setDisplayShowCustomEnabled(true); // enable overriding the default

        // The back arrow drawable is tinted white with SRC_ATOP, so it keeps its shape but takes
        // the new colour.
        Drawable upArrow = ContextCompat.getDrawable(this,R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        getSupportActionBar().setCustomView(viewGroup);
        text_header = (TextView) viewGroup.findViewById(R.id.header_txt);
        text_header.setText("Faculty");
        home=(ImageView)viewGroup.findViewById(R.id.home);
        home.setOnClickListener(this);
        text_header.setOnClickListener(this);

        page_name=(TextView)findViewById(R.id.page_name);
        tvname=(TextView)findViewById(R.id.name);
        stname=(TextView)findViewById(R.id.sname);
        tvbatch=(TextView)findViewById(R.id.batch);
        subjects=(Spinner)findViewById(R.id.batchspinner);
        name_list=(LinearLayout)findViewById(R.id.faculty_list);

        stname.setText(SharedPrefManager.getPrefVal(this,"common_name"));

        CommonUtilities.setTypeface(FacultySelection.this,page_name, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI,0);
        CommonUtilities.setTypeface(FacultySelection.this,tvname, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI,0);
        CommonUtilities.setTypeface(FacultySelection.this,stname, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI,0);
        CommonUtilities.changeStatusbar(FacultySelection.this);

        subjects.setOnItemSelectedListener(this);
        adapter=new FacultyListAdapter(FacultySelection.this);
        namearr = new ArrayList<String>();
        namearr.add("Select");
        idarr = new ArrayList<String>();
        idarr.add("0");
        adapter.addItem("Select Subject");
        subjects.setAdapter(adapter);
        getSubjects();
    }

    /**
     * Posts the student's linked_id with action student_subject; the loading dialog stays up until
     * getWebResponse hides it.
     */
    public void getSubjects(){
        FormBody.Builder body = new FormBody.Builder();
        body.add("action", "student_subject");
        body.add("user_id", SharedPrefManager.getPrefVal(FacultySelection.this, "linked_id"));
        sub_service = new CallAddr(FacultySelection.this, CommonUtilities.getDomainTwoUrl(FacultySelection.this) + "/app/sas_ wts_Services/k12_student_services.php", body, CommonUtilities.SERVICE_TYPE.GET_SUBJECTS, this);
        CommonUtilities.showLoading(FacultySelection.this, sub_service, "Please wait...", false, false);
        sub_service.execute();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    //GET TEACHER NAME//
    public void getFaculty(String subid){
        // Sends the same request as getSubjects with the chosen subject_id added; the reply
        // reaches parseFaculty through getWebResponse.
        FormBody.Builder body = new FormBody.Builder();
        body.add("action", "student_faculty");
        body.add("user_id", SharedPrefManager.getPrefVal(FacultySelection.this, "linked_id"));
        body.add("subject_id",subid);
        faculty_service = new CallAddr(FacultySelection.this, CommonUtilities.getDomainTwoUrl(FacultySelection.this)+"/app/sas_ wts_Services/k12_student_services.php",body,CommonUtilities.SERVICE_TYPE.FACULTY_LIST,this);
        CommonUtilities.showLoading(FacultySelection.this, faculty_service,"Please wait...",true,false);
        faculty_service.execute();
    }
    /**
     * A success value of 0 shows the server message and adds no rows. Otherwise each entry of the
     * faculty array adds a 1 pixel black divider followed by a 120 pixel tall name row. Any parse
     * error, such as a missing key, shows a generic dialog and keeps the rows already added.
     */
    public void parseFaculty(String response){
        try {
            JSONObject object = new JSONObject(response);
            if (object.getInt("success") == 0) {
                CommonUtilities.showDialog(FacultySelection.this, "", object.getString("message"));
            }
            else {
                JSONArray array = object.getJSONArray("faculty");
                // tname and tid are rebuilt on each reply, in the same order as the rows.
                tname = new ArrayList<String>();
                tid = new ArrayList<String>();
                for (int i = 0; i < array.length(); i++) {
                    TextView tv_name=new TextView(this);
                    tv_name.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,120));
                    tv_name.setPadding(10, 10, 10, 10);
                    tv_name.setGravity(Gravity.CENTER_VERTICAL);
                    tv_name.setTextSize(20);
                    JSONObject object1=array.getJSONObject(i);
                    facid =object1.getString("teacher_id");
                    facName =object1.getString("name");
                    tv_name.setText(facName);
                    tname.add(facName);
                    tid.add(facid);
                    // The row's tag carries teacher_id, so the click handler reads the id and name
                    // from the tapped view, not from facid and facName, which end up holding the
                    // last entry.
                    tv_name.setTag(facid);
                    CommonUtilities.setTypeface(FacultySelection.this,tv_name, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI,0);
                    View rview = new View(this);
                    rview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,1));
                    rview.setBackgroundColor(ContextCompat.getColor(this,R.color.black));
                    tv_name.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            // Tag and text were set together in the loop, so the cast and the
                            // extras always match the tapped teacher.
                            TextView tv = (TextView)v;
                            String tchName = tv.getText().toString();
                            String tchid = (String) tv.getTag();
                            Intent intent =new Intent(FacultySelection.this, FacultyFeedback.class);
                            intent.putExtra("nameselected",tchName);
                            intent.putExtra("facid",tchid);
                            startActivity(intent);
                        }
                    });
                    name_list.addView(rview);
                    name_list.addView(tv_name);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtilities.showDialog(FacultySelection.this, "", "Unable to load the faculty list. Please try again.");
        }
    }
    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE type) {
        // The loading dialog is hidden before parsing, so it closes even when the reply cannot be
        // parsed.
        CommonUtilities.hideLoading();
        switch(type){
            case GET_SUBJECTS:
                readResponse(response);
                break;
            case FACULTY_LIST:
                parseFaculty(response);
                break;
        }
    }
    /**
     * Appends each subject from the details array to namearr, idarr and the spinner adapter in the
     * same order. Inserting at i+1 keeps the placeholder at index 0, so for two subjects A and B,
     * idarr becomes ["0", idA, idB] and spinner position 2 maps to idB. A success value of 0 shows
     * the server message, and a parse error shows a generic dialog.
     */
    public void readResponse(String response){
        try{
            JSONObject object=new JSONObject(response);
            if (object.getInt("success")==0){
                CommonUtilities.showDialog(FacultySelection.this, "", object.getString("message"));

            }

            else{

                JSONArray array=object.getJSONArray("details");
        for(int i=0;i<array.length();i++){
            JSONObject object1=array.getJSONObject(i);
            String subid=object1.getString("id");
            String subname=object1.getString("subject_name");
            namearr.add(i+1,subname);
            idarr.add(i+1,subid);
            adapter.addItem(subname);
        }

            }

        }catch(Exception e){
            e.printStackTrace();
            CommonUtilities.showDialog(FacultySelection.this, "", "Unable to load the subject list. Please try again.");
        }
    }
    /**
     * Clears the previous teacher rows first, so lists from different subjects never mix. Position
     * 0 maps to the placeholder id "0" and only clears; any other position fetches faculty for the
     * id stored at that position.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        subjects.setSelection(position);
        name_list.removeAllViews();
        String spinner_ids = idarr.get(position);
        if(!spinner_ids.equalsIgnoreCase("0"))
        getFaculty(idarr.get(position));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Falls back to the placeholder position.
        subjects.setSelection(0);
    }

    /**
     * The home icon returns to SASHomepage with CLEAR_TOP and NEW_TASK, which drops any activities
     * above it if it is already in the task. Tapping the header title just closes this screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.home:
                Intent in=new Intent(FacultySelection.this,SASHomepage.class);
                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(in);
                break;
            case R.id.header_txt:
                finish();
                break;
        }
    }
}
