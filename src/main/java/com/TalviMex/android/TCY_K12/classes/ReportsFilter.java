/*
 * Collects a report filter of status, subject and chapters, then opens PersonalTrainer with the
 * choices as extras. onCreate reads the subjects for the class id stored under k12_std from the
 * local database and adds one radio button per subject. Picking a subject looks up its id in
 * subject_table and, when the id changes, requests that subject's chapters from the web service.
 * The reply is handled by getWebResponse, which refills model and the chapter RecyclerView. Each
 * radio choice collapses its group into a summary row; tapping the summary reopens the group.
 * Apply reads the selected flag of every chapter in model, and Clear resets all three choices.
 */
package com.TalviMex.android.TCY_K12.classes;

import android.content.Intent;
import android.database.Cursor;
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

/**
 * The activity itself listens to the subjects group. The status group uses the separate
 * statusCheckListener field, because each group needs different handling.
 */
public class ReportsFilter extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, OnWebServiceResult {
    Toolbar toolbar_header;
    LinearLayout layout2;
    HorizontalScrollView layout4;
    LinearLayout layout5;
    ImageView home, close_1, close_2;
    TextView text_header, tv_selected_status, tv_selected_subjects;
    PtChapterListAdapter adapter;
    /**
     * Chapter rows for the current subject. They are replaced on each successful chapter reply,
     * their selected flags are read by Apply, and they are reset by Clear.
     */
    ArrayList<PtChapterHandler> model = new ArrayList<PtChapterHandler>();
    CallAddr chapList;
    FrameLayout status_root;
    FrameLayout subject_root;
    RadioGroup status, subjects;
    RadioButton all, done, pending;
    RecyclerView chapterNames;
    Button apply, clear;
    String selected_chapters = "", selected_status = "";
    DBHelper dbhelper;
    ArrayList<ClassSubjectHandler> class_sub_model = new ArrayList<>();
    /**
     * Id of the chosen subject, looked up by its name. It is empty until the first pick, is sent
     * with the chapter request, and is passed on as the sub_id extra.
     */
    private String subject_id = "";
    View divider;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reports_filter);
        toolbar_header = (Toolbar) findViewById(R.id.pt_header);

        setSupportActionBar(toolbar_header);
        // This inflated view is used only to find header_txt and home. The toolbar shows the title
        // set by setTitle.
        ViewGroup action_view = (ViewGroup) getLayoutInflater().inflate(R.layout.action_bar, null);
        Drawable backbtn = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        backbtn.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(backbtn);
        setTitle("Report Filters");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        text_header = (TextView) action_view.findViewById(R.id.header_txt);
        text_header.setText("Filter");
        status_root = (FrameLayout) findViewById(R.id.status_root);
        subject_root = (FrameLayout) findViewById(R.id.subject_root);
        status_root.setOnClickListener(this);
        subject_root.setOnClickListener(this);
        divider = findViewById(R.id.divider);
        home = (ImageView) action_view.findViewById(R.id.home);
        home.setVisibility(View.GONE);
        layout2 = (LinearLayout) findViewById(R.id.layout2);
        layout4 = (HorizontalScrollView) findViewById(R.id.layout4);
        layout5 = (LinearLayout) findViewById(R.id.layout5);
        status = (RadioGroup) findViewById(R.id.status);
        subjects = (RadioGroup) findViewById(R.id.subjects);
        all = (RadioButton) findViewById(R.id.all);
        close_1 = (ImageView) findViewById(R.id.close_1);
        close_2 = (ImageView) findViewById(R.id.close_2);
        done = (RadioButton) findViewById(R.id.done);
        pending = (RadioButton) findViewById(R.id.pending);
        chapterNames = (RecyclerView) findViewById(R.id.chapternames);
        clear = (Button) findViewById(R.id.clear_btn);
        apply = (Button) findViewById(R.id.apply_btn);
        apply.setOnClickListener(this);
        clear.setOnClickListener(this);
        dbhelper = CommonUtilities.getDBObject(ReportsFilter.this);
        class_sub_model.clear();
        try {
            // The class id is stored as an int, and the empty-string prefix turns it into the
            // string the query takes.
            Cursor subNames = dbhelper.getSubjectNames("" + SharedPrefManager.getIntPrefVal(ReportsFilter.this, "k12_std"));
            // A null cursor or an empty result adds no subject buttons, so Apply can never get
            // past the subject check.
            if (subNames != null && subNames.moveToFirst()) {
                do {
                    ClassSubjectHandler classSubHandle = new ClassSubjectHandler();
                    // Column 0 holds the subject id and column 1 holds its display name.
                    classSubHandle.setSubject_id(subNames.getString(0));
                    classSubHandle.setSubject_name(subNames.getString(1));
                    class_sub_model.add(classSubHandle);
                } while (subNames.moveToNext());
            }
            if (subNames != null) {
                subNames.close();
            }

            for (int i = 0; i < class_sub_model.size(); i++) {
                RadioButton subjectRadiobutton =
                        (RadioButton) View.inflate(ReportsFilter.this, R.layout.radio_buttton, null);
                // Three spaces are appended to the label. onCheckedChanged trims them off before
                // it uses the label for the database lookup.
                subjectRadiobutton.setText(class_sub_model.get(i).getSubject_name() + "   ");
                subjectRadiobutton.setButtonDrawable(R.drawable.radio_button_selector);
                RadioGroup.MarginLayoutParams margin = (RadioGroup.MarginLayoutParams) subjectRadiobutton.getLayoutParams();
                subjects.addView(subjectRadiobutton);
            }

        } catch (Exception e) {
        }
        subjects.setOnCheckedChangeListener(this);
        status.setOnCheckedChangeListener(statusCheckListener);
        tv_selected_status = (TextView) findViewById(R.id.selected_status);
        tv_selected_subjects = (TextView) findViewById(R.id.selected_subject);
    }

    RadioGroup.OnCheckedChangeListener statusCheckListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            try {
                // Reads the group's current selection rather than the checkedId argument. Both
                // give the same id here.
                int statusId = status.getCheckedRadioButtonId();
                RadioButton radioButton = (RadioButton) findViewById(statusId);
                tv_selected_status.setText(radioButton.getText().toString());
                layout2.setVisibility(View.GONE);
                divider.setVisibility(View.VISIBLE);
                status_root.setVisibility(View.VISIBLE);
                close_1.setVisibility(View.VISIBLE);
            } catch (Exception e) {

            }

        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;

        }
        if (handled) {
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Requests the chapters of subject_id for the stored class, using the action class_chapters. A
     * loading dialog stays up until getWebResponse hides it. Without a connection nothing happens
     * and no message is shown.
     */
    private void getSubjects() {
        FormBody.Builder subjectFormbody = new FormBody.Builder();
        subjectFormbody.add("action", "class_chapters");
        subjectFormbody.add("class_id", "" + SharedPrefManager.getIntPrefVal(ReportsFilter.this, "k12_std"));
        subjectFormbody.add("subject_id", subject_id);
        if (NetworkStatus.getInstance(ReportsFilter.this).isConnectedToInternet()) {
            chapList = new CallAddr(ReportsFilter.this, CommonUtilities.getDomainOneUrl(ReportsFilter.this) + "/app/sas_wts_Services/k12_app_services_20.php", subjectFormbody, CommonUtilities.SERVICE_TYPE.GET_SUBJECTS, ReportsFilter.this);
            CommonUtilities.showLoading(this, chapList, "Please wait...", false, false);
            chapList.execute();

        }
    }

    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE service_type) {
        // The loading dialog is hidden first, so it closes whatever the reply contains.
        CommonUtilities.hideLoading();
        if (response.toString().isEmpty()){
            CommonUtilities.showToast(this, "Something went wrong. Please try later.");
        }else {
            switch (service_type) {
                case GET_SUBJECTS:
                    try {
                        JSONObject dataObject = new JSONObject(response);
                        // success 0 shows the server message in a dialog. The chapter list then
                        // keeps whatever rows it already had.
                        if (dataObject.getInt("success") == 0) {
                            CommonUtilities.showDialog(ReportsFilter.this,"",dataObject.getString("message"));
                        } else {
                            layout5.setVisibility(View.VISIBLE);
                            JSONArray dataArray = dataObject.getJSONArray("details");
                            // Cleared before refilling, so no chapters of the previous subject
                            // remain. Every new row starts unselected.
                            model.clear();
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject k12_data = dataArray.getJSONObject(i);
                                PtChapterHandler chapterHandler = new PtChapterHandler();
                                chapterHandler.setChapterId(k12_data.getString("topic_id"));
                                chapterHandler.setTagId(k12_data.getString("tag_id"));
                                chapterHandler.setChapterName(k12_data.getString("topic_name"));
                                chapterHandler.setSelected(false);
                                model.add(chapterHandler);
                            }
                            // A new adapter over the same model list replaces the old one on each
                            // reply.
                            adapter = new PtChapterListAdapter(this, model);
                            chapterNames.setAdapter(adapter);
                            chapterNames.setLayoutManager(new LinearLayoutManager(this));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Tapping the status summary hides it and shows the group again. clearCheck then fires
            // statusCheckListener with no selection, and that listener ignores it.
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
            case R.id.apply_btn:
                // Joins the ids of the selected chapters, each followed by a comma. For example,
                // selected ids 12 and 15 give "12,15,", which becomes "12,15" after trimming.
                selected_chapters = "";
                for (int j = 0; j < model.size(); j++) {
                    if (model.get(j).getSelected()) {
                        selected_chapters = selected_chapters + model.get(j).getChapterId() + ",";
                    }
                }
                // The checks run in order: status, then subject, then chapters. The first one that
                // fails shows a toast and returns, so the activity stays open.
                if (status.getCheckedRadioButtonId() == -1) {
                    CommonUtilities.showToast(this, "Please select Status...");
                    return;
                }
                if (subjects.getCheckedRadioButtonId() == -1) {
                    CommonUtilities.showToast(this, "Please select Subjects...");
                    return;
                }
                if (selected_chapters.isEmpty()) {
                    CommonUtilities.showToast(ReportsFilter.this, "Please select any chapter");
                    return;
                } else {
                    // drop the trailing comma
                    selected_chapters = selected_chapters.substring(0, selected_chapters.toString().length() - 1);
                    // All maps to an empty status, Done to "1" and Pending to "0".
                    if (all.isChecked()) {
                        selected_status = "";
                    } else if (done.isChecked()) {
                        selected_status = "1";
                    } else if (pending.isChecked()) {
                        selected_status = "0";
                    }
                }
                Intent in2 = new Intent(ReportsFilter.this, PersonalTrainer.class);
                // CLEAR_TOP removes the activities above an existing PersonalTrainer in the task.
                // The finish call then closes this filter screen too.
                in2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                in2.putExtra("chap_id", selected_chapters);
                in2.putExtra("sub_id", subject_id);
                in2.putExtra("status", selected_status);
                startActivity(in2);
                finish();
                break;
            case R.id.clear_btn:
                // Unchecking each group fires its listener with no selection, and both listeners
                // ignore that. subject_id keeps its value, so picking the same subject again keeps
                // the current chapter rows and sends no new request.
                if (status.getCheckedRadioButtonId() != -1) {
                    status.clearCheck();
                }
                if (subjects.getCheckedRadioButtonId() != -1) {
                    subjects.clearCheck();
                }
                status_root.setVisibility(View.GONE);
                close_1.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                layout2.setVisibility(View.VISIBLE);
                subject_root.setVisibility(View.GONE);
                close_2.setVisibility(View.GONE);
                layout4.setVisibility(View.VISIBLE);
                // Every chapter flag is reset, and a new adapter is set so the rows are drawn
                // unchecked again.
                for (int j = 0; j < model.size(); j++) {
                        model.get(j).setSelected(false);
                }

                adapter = new PtChapterListAdapter(this, model);
                chapterNames.setAdapter(adapter);
                chapterNames.setLayoutManager(new LinearLayoutManager(this));

                break;

        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        try {
            int subject_Id = subjects.getCheckedRadioButtonId();
            RadioButton radioButton = (RadioButton) findViewById(subject_Id);
            String selectedSubjectName = radioButton.getText().toString().trim();
            String tempId = subject_id;
            tv_selected_subjects.setText(selectedSubjectName);
            subject_root.setVisibility(View.VISIBLE);
            close_2.setVisibility(View.VISIBLE);
            layout4.setVisibility(View.GONE);
            // Apostrophes are doubled so the name fits inside the quoted SQL literal. For example,
            // Today's World becomes subject_name = 'Today''s World'.
            subject_id = dbhelper.getValue("subject_table", "subject_id", "subject_name = '" + selectedSubjectName.replace("'", "''") + "'");
            // reload chapters only when the subject actually changed
            if (!tempId.equalsIgnoreCase(subject_id) || tempId.isEmpty()){
                getSubjects();
            }
        } catch (Exception e) {
        }
    }
}
