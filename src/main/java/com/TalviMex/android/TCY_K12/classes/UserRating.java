/*
 * Collects a star rating, an optional message and, for low ratings, one or more feedback areas for
 * the test passed in the launching intent, then posts them as a form to a web service. onCreate
 * wires the views, and a rating of 3 or below reveals four toggle buttons whose on/off state lives
 * in four boolean fields. The submit button runs rating() to validate, which calls executeQuery to
 * build the form and start a CallAddr task. The reply comes back through getWebResponse, the
 * OnWebServiceResult callback handed to CallAddr, which hides the loading dialog, shows the server
 * message and closes the screen on success.
 */
package com.TalviMex.android.TCY_K12.classes;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.model.DashboardServiceHandler;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

public class UserRating extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult {

    RatingBar userRating;
    Button checkingQuality, contentQuality, easeToOperate, anyOther, submitRating;
    EditText message;
    DashboardServiceHandler bean;
    Animation fadeIn;
    Animation fadeOut;
    LinearLayout buttonContainer;
    View view_space;
    TextView user_rating_heading;

    /**
     * One flag per area button, toggled in onClick and read both by rating() for validation and by
     * executeQuery to build the reasons list. They are not cleared when the button container
     * hides, so areas picked before raising the rating above 3 are still sent.
     */
    boolean checkingQualityFlag = false, contentQualityFlag = false, easeToOperateFlag = false, anyOtherFlag = false;

    FormBody.Builder body;
    String URL;
    CallAddr Task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_rating);

        Toolbar my_toolbar = (Toolbar) findViewById(R.id.user_rating_header);
        setSupportActionBar(my_toolbar);
        // The stock back arrow is tinted white with SRC_ATOP so it shows on the toolbar.
        Drawable arrow = ContextCompat.getDrawable(UserRating.this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        arrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(arrow);

        fadeIn = AnimationUtils.loadAnimation(UserRating.this, android.R.anim.fade_in);
        fadeOut = AnimationUtils.loadAnimation(UserRating.this, android.R.anim.fade_out);

        message = (EditText) findViewById(R.id.message);
        userRating = (RatingBar) findViewById(R.id.user_rating_bar);
        buttonContainer = (LinearLayout) findViewById(R.id.button_container);
        user_rating_heading = (TextView) findViewById(R.id.user_rating_heading);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The test being rated arrives as a serialized extra under "data"; if it is missing, the
        // title and heading keep their layout values and executeQuery sends nothing.
        bean = ((DashboardServiceHandler) getIntent().getSerializableExtra("data"));

        if (bean != null) {
            setTitle(bean.getTitle());
            user_rating_heading.setText(bean.getTest_name());
        }

        view_space = findViewById(R.id.view_space);
        checkingQuality = (Button) findViewById(R.id.checking_quality);
        contentQuality = (Button) findViewById(R.id.content_quality);
        easeToOperate = (Button) findViewById(R.id.ease_to_operate);
        anyOther = (Button) findViewById(R.id.any_other);
        submitRating = (Button) findViewById(R.id.submit_rating);

        submitRating.setOnClickListener(this);
        checkingQuality.setOnClickListener(this);
        contentQuality.setOnClickListener(this);
        easeToOperate.setOnClickListener(this);
        anyOther.setOnClickListener(this);

        userRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The float rating is truncated, so 3.5 counts as 3 and still shows the area
                // buttons, while 4.0 hides them.
                if ((int) rating <= 3) {
                    // The visibility check keeps repeated low ratings from swapping the spacer
                    // again; the fade-in is still attached on every low rating.
                    if (buttonContainer.getVisibility() == View.GONE) {
                        buttonContainer.setVisibility(View.VISIBLE);
                        view_space.setVisibility(View.GONE);
                    }

                    buttonContainer.setAnimation(fadeIn);
                } else {
                    // Hiding only happens when the container is visible, so moving between high
                    // ratings does not replay the fade-out.
                    if (buttonContainer.getVisibility() == View.VISIBLE) {
                        buttonContainer.setAnimation(fadeOut);
                        buttonContainer.setVisibility(View.GONE);
                        view_space.setVisibility(View.VISIBLE);
                    }

                }
            }
        });


    }

    @Override
    public void onClick(View v) {
        // Each area button flips between a blue background with white text (selected) and a white
        // background with the normal button text color, keeping its flag in step.
        switch (v.getId()) {
            case R.id.checking_quality:
                if (!checkingQualityFlag) {
                    checkingQuality.setBackgroundResource(R.drawable.blue_btn_user_rating);
                    checkingQuality.setTextColor(ContextCompat.getColor(UserRating.this, R.color.white));
                    checkingQualityFlag = true;
                } else {
                    checkingQuality.setBackgroundResource(R.drawable.white_btn_user_rating);
                    checkingQuality.setTextColor(ContextCompat.getColor(UserRating.this, R.color.user_rating_btn_text));
                    checkingQualityFlag = false;
                }
                break;

            case R.id.content_quality:
                if (!contentQualityFlag) {
                    contentQuality.setBackgroundResource(R.drawable.blue_btn_user_rating);
                    contentQuality.setTextColor(ContextCompat.getColor(UserRating.this, R.color.white));
                    contentQualityFlag = true;
                } else {
                    contentQuality.setBackgroundResource(R.drawable.white_btn_user_rating);
                    contentQuality.setTextColor(ContextCompat.getColor(UserRating.this, R.color.user_rating_btn_text));
                    contentQualityFlag = false;
                }
                break;

            case R.id.ease_to_operate:
                if (!easeToOperateFlag) {
                    easeToOperate.setBackgroundResource(R.drawable.blue_btn_user_rating);
                    easeToOperate.setTextColor(ContextCompat.getColor(UserRating.this, R.color.white));
                    easeToOperateFlag = true;
                } else {
                    easeToOperate.setBackgroundResource(R.drawable.white_btn_user_rating);
                    easeToOperate.setTextColor(ContextCompat.getColor(UserRating.this, R.color.user_rating_btn_text));
                    easeToOperateFlag = false;
                }
                break;

            case R.id.any_other:
                if (!anyOtherFlag) {
                    anyOther.setBackgroundResource(R.drawable.blue_btn_user_rating);
                    anyOther.setTextColor(ContextCompat.getColor(UserRating.this, R.color.white));
                    anyOtherFlag = true;
                } else {
                    anyOther.setBackgroundResource(R.drawable.white_btn_user_rating);
                    anyOther.setTextColor(ContextCompat.getColor(UserRating.this, R.color.user_rating_btn_text));
                    anyOtherFlag = false;
                }
                break;

            // Submission goes through rating() so validation always runs before any request is
            // built.
            case R.id.submit_rating:
                rating();
                break;
        }
    }

    private void rating() {
        // Messages are collected in a list but only the first one is shown, and the two checks
        // cannot both fail, since 0 is outside 1 to 3.
        List<String> arrRating = new ArrayList<>();
        int rateVal = (int) userRating.getRating();
        if (rateVal == 0) {
            arrRating.add("Please provide rating");
        }

        // An area is required only for ratings 1 to 3, the same range that makes the area buttons
        // visible; for example, a rating of 2 with no area selected is stopped here.
        if ((rateVal >= 1 && rateVal <= 3) && !checkingQualityFlag && !contentQualityFlag && !easeToOperateFlag && !anyOtherFlag) {
            arrRating.add("Please select any functional area");
        }

        if (arrRating.size() > 0) {
            Toast.makeText(UserRating.this, arrRating.get(0), Toast.LENGTH_SHORT).show();
        } else {
            executeQuery("submit");
        }
    }

    private void executeQuery(String task) {
        // Only the "submit" task with a loaded test produces a request; any other call does
        // nothing.
        if (task.equalsIgnoreCase("submit") && bean != null) {
            List<String> arrayList = new ArrayList<>();

            if (checkingQualityFlag) {
                arrayList.add("Checking Quality");
            }

            if (contentQualityFlag) {
                arrayList.add("Content Quality");
            }

            if (easeToOperateFlag) {
                arrayList.add("Ease To Operate");
            }

            if (anyOtherFlag) {
                arrayList.add("Any Other");
            }

            // Selected areas are joined in fixed button order, e.g. checking and ease selected
            // give "Checking Quality,Ease To Operate".
            String functional_area = TextUtils.join(",", arrayList);

            // When offline, only a toast is shown and no loading dialog is opened.
            if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                // The rating is sent as its float text, so four stars become "4.0"; the user id
                // comes from the "k12_linked_id" preference and the test id from the intent's
                // test.
                body = new FormBody.Builder()
                        .add("action", "dashboard_rating")
                        .add("user_id", SharedPrefManager.getPrefVal(UserRating.this, "k12_linked_id"))
                        .add("test_id", bean.getTest_id())
                        .add("rating", String.valueOf(userRating.getRating()))
                        .add("message", !message.getText().toString().isEmpty() ? message.getText().toString() : "")
                        .add("reasons", functional_area);
                URL = CommonUtilities.getDomainOneUrl(UserRating.this) + "/app/sas_wts_Services/k12_app_services_20.php";
                Task = new CallAddr(UserRating.this, URL, body, CommonUtilities.SERVICE_TYPE.DASHBOARD_RATING, this);
                // The loading dialog is shown before the task starts and is hidden again in
                // getWebResponse.
                CommonUtilities.showLoading(this, Task, "Loading...", false, false);
                Task.execute();
            } else {
                Toast.makeText(UserRating.this, "Network Problem", Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE task) {
        CommonUtilities.hideLoading();
        switch (task) {
            case DASHBOARD_RATING:
                // Success and failure both show the server's message; only success closes the
                // screen, so on failure the user can edit and submit again.
                if (CommonUtilities.checkSuccess(result)) {
                    Toast.makeText(this, CommonUtilities.checkErrorMessage(result), Toast.LENGTH_SHORT).show();
                    UserRating.this.finish();
                } else {
                    Toast.makeText(this, CommonUtilities.checkErrorMessage(result), Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        // The toolbar's up arrow is handled as a back press and consumed; all other items fall
        // through to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                result = true;
                onBackPressed();
                break;
        }

        if (result) {
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
