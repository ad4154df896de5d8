/*
 * Lets the user pick a status, one subject and one or more chapters, then relaunches
 * PersonalTrainer with those choices as extras. onCreate reads the subjects for the stored class
 * from the local database into radio buttons. Picking a subject (onCheckedChanged) looks up its id
 * and, when needed, fetches that subject's chapters through getSubjects, and getWebResponse fills
 * the RecyclerView with them. Each filter row switches between an open chooser and a collapsed
 * summary: the check listeners collapse it and show the choice, and clicking the summary reopens
 * it. Apply checks all three choices; Clear resets them and sets isClearCheck so the next subject
 * pick fetches chapters again.
 */
package com.TalviMex.android.TCY_K12.classes;

import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.adapters.PtChapterListAdapter;
import com.TalviMex.android.TCY_K12.database.DBHelper;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.model.ClassSubjectHandler;
import com.TalviMex.android.TCY_K12.model.PtChapterHandler;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class PtFilters extends AppCompatActivity implements OnWebServiceResult, View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    TextView text_header,tv_selected_status,tv_selected_subjects;
    FrameLayout status_root, subject_root;
    CallAddr chapList;
    View divider;
    LinearLayout layout2,layout5;
    HorizontalScrollView layout4;
    ImageView home,close_1,close_2;
    PtChapterListAdapter adapter;
    DBHelper dbhelper;
    /**
     * The same list is handed to each PtChapterListAdapter, and apply reads each item's selected
     * flag from it.
     */
    ArrayList<PtChapterHandler> model=new ArrayList<>();
    RadioGroup status, subjects;
    RadioButton all, done, pending;
    Button apply, clear;
    RecyclerView chapterNames;
    /**
     * selected_chapters is rebuilt from the model on every apply. selected_status holds the code
     * sent as the status extra.
     */
    String selected_chapters="",selected_status="";
    ArrayList<ClassSubjectHandler> class_sub_model=new ArrayList<>();
    /**
     * Empty until the first subject is picked. onCheckedChanged compares the new id against it to
     * decide whether to fetch chapters.
     */
    private String subject_id="";
    /**
     * Set by Clear so that picking the same subject again still fetches chapters, even though its
     * id has not changed.
     */
    boolean isClearCheck=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ptfilters);
        Toolbar toolbar = (Toolbar) findViewById(R.id.pt_header);
        setSupportActionBar(toolbar);
        //getting header from actionbar xml file
        ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.action_bar, null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        final Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setCustomView(actionBarLayout);

        text_header = (TextView) actionBarLayout.findViewById(R.id.header_txt);
        text_header.setText("Filter");

        status_root = (FrameLayout) findViewById(R.id.status_root);
        subject_root = (FrameLayout) findViewById(R.id.subject_root);
        status_root.setOnClickListener(this);
        subject_root.setOnClickListener(this);
        divider=findViewById(R.id.divider);

        home = (ImageView) actionBarLayout.findViewById(R.id.home);
        home.setVisibility(View.GONE);
        layout2=findViewById(R.id.layout2);
        layout4=findViewById(R.id.layout4);
        layout5=findViewById(R.id.layout5);
        status=findViewById(R.id.status);
        subjects=findViewById(R.id.subjects);
        all=findViewById(R.id.all);
        close_1=findViewById(R.id.close_1);
        close_2=findViewById(R.id.close_2);
        done=findViewById(R.id.done);
        pending=findViewById(R.id.pending);
        chapterNames=findViewById(R.id.chapternames);
        clear=findViewById(R.id.clear_btn);
        apply=findViewById(R.id.apply_btn);

        apply.setOnClickListener(this);
        clear.setOnClickListener(this);

        dbhelper=CommonUtilities.getDBObject(this);
        class_sub_model.clear();
        try {
            // The class comes from the int preference k12_std and is turned into text. Column 0 of
            // the result is read as the subject id and column 1 as its name.
            Cursor res = dbhelper.getSubjectNames(SharedPrefManager.getIntPrefVal(this, "k12_std")+"");
            if (res != null && res.moveToFirst()) {
                do {
                    ClassSubjectHandler details = new ClassSubjectHandler();
                    details.setSubject_id(res.getString(0));
                    details.setSubject_name(res.getString(1));
                    class_sub_model.add(details);
                } while (res.moveToNext());
            }
            if (res != null)
                res.close();

            // Adds one radio button per subject, with its name padded by three spaces. The check
            // listener trims that padding before the name lookup. Any exception while loading is
            // swallowed, leaving only the buttons added so far.
            for (int i = 0; i < class_sub_model.size(); i++) {
                RadioButton rdbtn=(RadioButton) View.inflate(this, R.layout.radio_buttton, null);
                rdbtn.setText(class_sub_model.get(i).getSubject_name()+"   ");
                rdbtn.setButtonDrawable(R.drawable.radio_button_selector);
                ViewGroup.MarginLayoutParams params=(ViewGroup.MarginLayoutParams)rdbtn.getLayoutParams();
                subjects.addView(rdbtn);
            }
        }
        catch (Exception ex){

        }
        // Listeners are attached after the buttons are added, so building the group does not
        // trigger a chapter fetch.
        subjects.setOnCheckedChangeListener(this);
        status.setOnCheckedChangeListener(statusCheckListener);
        tv_selected_status=findViewById(R.id.selected_status);
        tv_selected_subjects=findViewById(R.id.selected_subject);
    }

    /**
     * Fetches the chapters of the chosen subject for the stored class. When offline nothing is
     * sent and nothing is shown. The loading dialog opened here is hidden in getWebResponse.
     */
    private void getSubjects(){
        FormBody.Builder formBuild=new FormBody.Builder();
        formBuild.add("action","class_chapters");
        formBuild.add("class_id",SharedPrefManager.getIntPrefVal(this,"k12_std")+"");
        formBuild.add("subject_id",subject_id);
        if(NetworkStatus.getInstance(PtFilters.this).isConnectedToInternet()){
            chapList =new CallAddr(PtFilters.this, CommonUtilities.getDomainOneUrl(this)+"/app/sas_wts_Services/k12_app_services_20.php",formBuild, CommonUtilities.SERVICE_TYPE.GET_SUBJECTS,PtFilters.this);
            CommonUtilities.showLoading(this, chapList,"Please wait...",false,false);
            chapList.execute();
        }

    }

    @Override
    public void getWebResponse(String webresponse, CommonUtilities.SERVICE_TYPE type) {
        CommonUtilities.hideLoading();
        // An empty reply only shows a toast. Any other reply is parsed by service type.
        if(webresponse.toString().isEmpty()){
            CommonUtilities.showToast(this,"Something went wrong. Please try later.");
        }
        else{
            switch (type){
                case GET_SUBJECTS:
                    try{
                        JSONObject resObj=new JSONObject(webresponse);
                        int success=resObj.getInt("success");
                        // On success 0, the message is shown and the chapter list is swapped for
                        // an empty adapter, so chapters of a previously chosen subject cannot
                        // still be selected.
                        if(success==0) {
                            CommonUtilities.showDialog(this,"",resObj.getString("message"));
                            model.clear();
                            adapter=new PtChapterListAdapter(this,model);
                            chapterNames.setAdapter(adapter);
                            chapterNames.setLayoutManager(new LinearLayoutManager(this));
                            break;
                        }
                        layout5.setVisibility(View.VISIBLE);
                        JSONArray chap_arr=resObj.getJSONArray("details");
                        model.clear();
                        // Each detail entry maps topic_id, tag_id and topic_name, and starts
                        // unselected. A fresh adapter and layout manager are set after the loop.
                        for(int k=0;k<chap_arr.length();k++){
                            JSONObject codeobj=chap_arr.getJSONObject(k);

                            PtChapterHandler details=new PtChapterHandler();
                            details.setChapterId(codeobj.getString("topic_id"));
                            details.setTagId(codeobj.getString("tag_id"));
                            details.setChapterName(codeobj.getString("topic_name"));
                            details.setSelected(false);
                            model.add(details);
                        }
                        adapter=new PtChapterListAdapter(this,model);
                        chapterNames.setAdapter(adapter);
                        chapterNames.setLayoutManager(new LinearLayoutManager(this));
                    }
                    catch (Exception ex){
                        ex.printStackTrace();
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.apply_btn:
                // If chapters with ids 12 and 15 are selected, this builds "12,15,". The trailing
                // comma is removed further down, leaving "12,15".
                selected_chapters="";
                for (int i = 0; i < model.size(); i++) {
                    if (model.get(i).getSelected())
                        selected_chapters = selected_chapters + model.get(i).getChapterId() + ",";
                }

                // The checks run in order (status, then subject, then chapters), and only the
                // first missing choice is reported.
                if(status.getCheckedRadioButtonId()==-1){
                    CommonUtilities.showToast(this,"Please select Status...");
                }else if(subjects.getCheckedRadioButtonId()==-1){
                    CommonUtilities.showToast(this,"Please select Subjects...");
                }
                else if(selected_chapters.isEmpty()){
                    CommonUtilities.showToast(this,"Please select any chapter");
                }else{
                    selected_chapters=selected_chapters.substring(0, ((selected_chapters.toString().length())-1));
                    // All maps to an empty string, done to "1" and pending to "0". PersonalTrainer
                    // sends this value as its filter field.
                    if(all.isChecked())
                        selected_status="";
                    else if(done.isChecked())
                        selected_status="1";
                    else if(pending.isChecked())
                        selected_status="0";

                    Intent i=new Intent(PtFilters.this, PersonalTrainer.class);
                    // With CLEAR_TOP, activities above an existing PersonalTrainer in the task are
                    // removed, and this screen then finishes itself.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("chap_id",selected_chapters);
                    i.putExtra("sub_id",subject_id);
                    i.putExtra("status",selected_status);
                    startActivity(i);
                    finish();
                }
                break;
            case R.id.clear_btn:
                // clearCheck reports an id of -1 to the check listeners. Their findViewById(-1)
                // returns null and the resulting exception is swallowed, so performClick on the
                // summary is what reopens each chooser.
                if(status.getCheckedRadioButtonId()!=-1){
                    status.clearCheck();
                    status_root.performClick();
                }
                if(subjects.getCheckedRadioButtonId()!=-1){
                    subjects.clearCheck();
                    subject_root.performClick();
                }
                model.clear();
                adapter=new PtChapterListAdapter(this,model);
                chapterNames.setAdapter(adapter);
                chapterNames.setLayoutManager(new LinearLayoutManager(this));
                // The chapter list is emptied here; the flag makes the next subject pick fetch
                // chapters again.
                isClearCheck=true;
                break;
            // Clicking the status summary hides it and its divider, shows the choices again and
            // clears the check, so the user must choose anew.
            case R.id.status_root:
                status_root.setVisibility(View.GONE);
                close_1.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                layout2.setVisibility(View.VISIBLE);
                status.clearCheck();
                break;
            case R.id.subject_root:
                subject_root.setVisibility(View.GONE);
                close_2.setVisibility(View.GONE);
                layout4.setVisibility(View.VISIBLE);
                subjects.clearCheck();
                break;
        }
    }

    /**
     * Reads the checked id from the group rather than the callback argument, puts that button's
     * label in the summary, and collapses the chooser.
     */
    RadioGroup.OnCheckedChangeListener statusCheckListener=new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            try{
                int checked_status = status.getCheckedRadioButtonId();
                RadioButton rbselected_status = (RadioButton)findViewById(checked_status);
                String selectedStatus = rbselected_status.getText().toString();
                tv_selected_status.setText(selectedStatus);
                layout2.setVisibility(View.GONE);
                divider.setVisibility(View.VISIBLE);
                status_root.setVisibility(View.VISIBLE);
                close_1.setVisibility(View.VISIBLE);
            }
            catch (Exception ex){

            }
        }
    };

    /**
     * Runs for the subjects group: it shows the chosen name, collapses the chooser, and fetches
     * chapters when required. An unchecked group (id -1) makes rb null and is ignored through the
     * catch.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        try {
            RadioButton rb = (RadioButton) findViewById(subjects.getCheckedRadioButtonId());
            // The previous id is kept so a change of subject can be detected after the lookup
            // below.
            String olds_sub_id=subject_id;
            tv_selected_subjects.setText(rb.getText().toString().trim());
            subject_root.setVisibility(View.VISIBLE);
            close_2.setVisibility(View.VISIBLE);
            layout4.setVisibility(View.GONE);

            // The subject id is looked up by the trimmed name. sqlEscapeString quotes it, so Maths
            // becomes the condition subject_name = 'Maths', and a name containing a quote still
            // forms a valid literal.
            subject_id=dbhelper.getValue("subject_table","subject_id","subject_name = "+DatabaseUtils.sqlEscapeString(rb.getText().toString().trim()));
            // Chapters are fetched when the id changed, on the first pick (old id empty), or after
            // Clear. Choosing Science after Maths gives different ids, so a fetch runs.
            if(!olds_sub_id.equalsIgnoreCase(subject_id)||olds_sub_id.isEmpty()||isClearCheck){
                getSubjects();
                isClearCheck=false;
            }
        } catch (Exception e) {

        }
    }

    /**
     * The toolbar up arrow acts as Back and consumes the event. Other items go to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean toggleMenuItem = false;
        switch (item.getItemId()) {
            case android.R.id.home :
                onBackPressed();
                toggleMenuItem = true;
                break;
        }

        if (toggleMenuItem) {
            return true;
        }
        else{
            return super.onOptionsItemSelected(item);
        }
    }
}
