/*
 * Collects a star rating and a written message and posts them with the center and user fields to
 * the "feedbacks" endpoint. The submit button calls submitForm, which calls Validate and then
 * executeQuery only if validation passes. The reply comes back through getWebResponse as
 * TUTOR_FEEDBACK. The title and center id come from shared preferences once, in onCreate.
 */
package com.TalviMex.android.TCY_K12.classes;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import okhttp3.FormBody;

import org.json.JSONObject;

public class TutorFeedback extends AppCompatActivity implements OnWebServiceResult, View.OnClickListener {
    NestedScrollView mroot;
    RatingBar ratingbar;
    /**
     * Both values are read from preferences in onCreate: "center_id" and "center_name". The latter
     * becomes the screen title.
     */
    String centreId,teachername;
    EditText message;
    Button btn_submit;
    /**
     * Kept so the loading dialog can be given the running task.
     */
    CallAddr Task;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_from);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        teachername = SharedPrefManager.getPrefVal(this,"center_name");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mroot = (NestedScrollView)findViewById(R.id.mainView);
        setTitle(teachername);
        btn_submit = (Button)findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
        centreId = SharedPrefManager.getPrefVal(this, "center_id");
        ratingbar = (RatingBar) findViewById(R.id.customRatingBar);
        message = (EditText) findViewById(R.id.message);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == btn_submit.getId()){
            submitForm();
        }
    }

    public void submitForm() {
        if(Validate()){
            executeQuery();
        }
    }

    /**
     * The form is built before the connectivity check. "type" and "user_type" carry the same int
     * preference, and "title" is always empty.
     */
    private void executeQuery() {
        FormBody.Builder builder = new FormBody.Builder()
                .add("user_id",SharedPrefManager.getPrefVal(TutorFeedback.this, "user_id"))
                .add("message",message.getText().toString())
                .add("center_id",centreId)
                .add("rating",String.valueOf(ratingbar.getRating()))
                .add("title","")
                .add("type",""+SharedPrefManager.getIntPrefVal(this, "user_type"))
                .add("user_type",""+SharedPrefManager.getIntPrefVal(this, "user_type"))
                .add("platform","android")
                .add("account_type",SharedPrefManager.getPrefVal(TutorFeedback.this,"account_type"));
        // When offline, only a snackbar is shown and nothing is sent.
        if (NetworkStatus.getInstance(TutorFeedback.this).isConnectedToInternet()) {
            Task = new CallAddr(TutorFeedback.this, CommonUtilities.getKpcBaseUrl(this)+ "feedbacks",builder, CommonUtilities.SERVICE_TYPE.TUTOR_FEEDBACK, this);
            CommonUtilities.showLoading(TutorFeedback.this, Task, "Submitting Data", false, false);
            Task.execute();
        }else{
            CommonUtilities.showSnack(mroot, "Please check your internet connection.");
        }
    }

    /**
     * Hides the keyboard, then rejects a rating of 0. It also rejects a rating of 3 or less whose
     * message is blank after trimming. For example, 2.5 with "   " fails, 2.5 with "ok" passes,
     * and 4 with an empty message passes.
     */
    private boolean Validate() {
        CommonUtilities.hideKeyboard(this);
        float rating = ratingbar.getRating();
        if (rating == 0){
            CommonUtilities.ShowSnackBar(mroot, "Please provide rating", true);
        }
        // low ratings require a written suggestion
        else if(rating <=3 && message.getText().toString().trim().isEmpty()){
            CommonUtilities.ShowSnackBar(mroot, "Please write your suggestion", true);
        }
        else{
            return true;
        }
        return false;
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE mserviceType) {
        // The loading dialog is closed before dispatch, whatever the service type or body.
        CommonUtilities.hideLoading();
        switch (mserviceType){
            case TUTOR_FEEDBACK:
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // success arrives as a string and is parsed. A non-numeric value throws and
                    // the screen stays open. The server's message is shown either way, and only
                    // an accepted feedback closes the screen.
                    if (Integer.parseInt(jsonObject.getString("success")) <= 0){
                        CommonUtilities.showSnack(mroot, jsonObject.getString("message"));
                        return;
                    }
                    CommonUtilities.showSnack(mroot, jsonObject.getString("message"));
                    // close the screen shortly after the response
                    new CountDownTimer(1500, 1000) {
                        int i = 0;
                        public void onTick(long millisUntilFinished) {

                        }
                        public void onFinish() {
                            finish();
                        }
                    }.start();
                }catch (Exception e){
                    e.printStackTrace();
                    CommonUtilities.showSnack(mroot, "Unable to submit feedback. Please try again.");
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Back-navigation runs first, then the keyboard is hidden.
                super.onBackPressed();
                CommonUtilities.hideKeyboard(this);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
