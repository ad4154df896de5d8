/*
 * Collects a star rating and a written review for one faculty member and posts them as a form to
 * the student services endpoint. The faculty name, batch and id come from the intent. A rating-bar
 * listener copies the rating into rates, and a text watcher shows a live character count out of
 * 250. Submit checks the rating, the length and emptiness before it builds the request, shows a
 * loading dialog and runs CallAddr, which reports back through getWebResponse. When the reply
 * parses, its message is shown, and a success of 1 also clears the form.
 */
package com.TalviMex.android.TCY_K12.classes;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import okhttp3.FormBody;

import org.json.JSONObject;

public class FacultyFeedback extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult {

    private EditText des;
    private RatingBar stars;
    private TextView textview_lbl,fpost,name,title,feedback_footer,watcher;
    private TextView bk_icon;
    CallAddr service;
    String msg,studid,batchid,facultyid,descrip;
    int success;
    private TextView header_text;
    ImageView home;
    /**
     * Updated only by the rating bar listener; submit rejects 0 or less, so the user must pick at
     * least some stars.
     */
    float rates=0;
    Toolbar header;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faculty_feedback);
        header=(Toolbar) findViewById(R.id.feedbk_header);
        setSupportActionBar(header);
        ViewGroup child = (ViewGroup) getLayoutInflater().inflate(R.layout.action_bar, null);

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        final Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setCustomView(child);


        title = (TextView) child.findViewById(R.id.header_txt);
        home = (ImageView) child.findViewById(R.id.home);

        home.setOnClickListener(this);
        title.setOnClickListener(this);

        title.setText("Feedback");

        fpost = (TextView) findViewById(R.id.submit);
        fpost.setPadding(20, 5, 20, 5);
        name = (TextView) findViewById(R.id.facid);
        des = (EditText) findViewById(R.id.description);
        des.setPadding(10, 10, 10,10);
        stars = (RatingBar) findViewById(R.id.ratingbar);
        watcher = (TextView) findViewById(R.id.txtwatcher);

        name.setText(getIntent().getStringExtra("nameselected"));
        batchid = getIntent().getStringExtra("batchselected");
        facultyid = getIntent().getStringExtra("facid");

        fpost.setOnClickListener(this);

        stars.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                rates = rating;
            }
        });

        CommonUtilities.changeStatusbar(FacultyFeedback.this);

        TextWatcher txtwatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only warns and does not cut the text, so submit checks the length again.
                if (s.toString().length() > 250) {
                    Toast.makeText(FacultyFeedback.this, "Review text can not exceed 250 characters", Toast.LENGTH_SHORT).show();
                }
                // The counter shows the current length over 250, e.g. "12/250".
                watcher.setText(s.toString().length()+"/250");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
       des.addTextChangedListener(txtwatcher);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The header title acts as a close button; the home icon returns to the homepage and
            // clears any screens above it.
            case R.id.header_txt:
                finish();
                break;
            case R.id.home:
                Intent home = new Intent(FacultyFeedback.this, SASHomepage.class);
                home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(home);
                break;
            case R.id.submit:
                descrip = des.getText().toString();
                // Checks run in order: rating, then over-length (which also clears the text), then
                // empty. The last condition always holds once those fail.
                if(rates <=0){
                    Toast.makeText(FacultyFeedback.this,"Provide the star rating",Toast.LENGTH_SHORT).show();
                }
                else if (descrip.length() > 250) {
                    Toast.makeText(FacultyFeedback.this, "Review text can not exceed 250 characters", Toast.LENGTH_SHORT).show();
                    des.setText("");
                }else if(descrip.length() == 0){
                    Toast.makeText(FacultyFeedback.this, "Write your views/suggestions", Toast.LENGTH_SHORT).show();
               }
                else if (descrip.length() <= 250) {

                   FormBody.Builder builder = new FormBody.Builder();
                   builder.add("faculty_id", facultyid);
                   builder.add("comment", descrip);
                   // The student id is the "linked_id" value saved in shared preferences;
                   // user_type "0" and action "feedback" are fixed values.
                   builder.add("student_id",SharedPrefManager.getPrefVal(FacultyFeedback.this,"linked_id"));
                   builder.add("user_type","0");
                   // The rating is sent as float text, e.g. 4 stars becomes "4.0".
                   builder.add("rating",""+rates);

                   builder.add("action", "feedback");

                   // CallAddr delivers the reply to getWebResponse tagged POST_FEEDBACK, which is
                   // the case handled there.
                   service = new CallAddr(FacultyFeedback.this, CommonUtilities.getDomainTwoUrl(FacultyFeedback.this) + "/app/sas_wts_Services/k12_student_services.php", builder, CommonUtilities.SERVICE_TYPE.POST_FEEDBACK, this);
                   CommonUtilities.showLoading(FacultyFeedback.this, service, "Posting your feedback...", false,false);
                   service.execute();
               }

                break;
        }
    }
    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE methodName) {
        // Loading is hidden before the switch, so it closes for any service type.
        CommonUtilities.hideLoading();
        switch (methodName) {
            case POST_FEEDBACK:
                CommonUtilities.hideLoading();
                try{
                    // Expects "success" and "message" keys. A missing key or a non-JSON reply
                    // throws into the catch, which leaves the form unchanged and shows no dialog.
                    JSONObject jsonObject = new JSONObject(result);
                        int success = jsonObject.getInt("success");
                        String message = jsonObject.getString("message");
                    CommonUtilities.showDialog(this, "", message);
                    if (success == 1) {

                        des.setText("");
                        stars.setRating(0);
                    }
                }catch(Exception ex){

                }

        }
    }
}
