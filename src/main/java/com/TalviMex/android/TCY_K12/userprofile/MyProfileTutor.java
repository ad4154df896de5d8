/*
 * Shows the signed-in user's profile and lets the user change the profile photo or username. On
 * creation it sends one form request with the "beta_id" preference and fills four collapsible
 * sections (course, fee, attendance, leave records) from the JSON reply. Only one section is open
 * at a time. The photo flow runs camera or gallery, then compresses the image, crops it square in
 * place, and uploads it, passing file paths between steps through fields. The static isRefresh
 * flag lets other screens force a full rebuild and reload on the next onResume.
 */
package com.TalviMex.android.TCY_K12.userprofile;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.Customviews.CircularImageView;
import com.TalviMex.android.TCY_K12.Customviews.CustomTextviews;
import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.classes.LeaveStatus;
import com.soundcloud.android.crop.Crop;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.userprofile.adapters.ProfileAttendanceAdapter;
import com.TalviMex.android.TCY_K12.userprofile.adapters.ProfileCourseAdapter;
import com.TalviMex.android.TCY_K12.userprofile.adapters.ProfileFeeAdapter;
import com.TalviMex.android.TCY_K12.userprofile.adapters.ProfileLeaveRecordAdapter;
import com.TalviMex.android.TCY_K12.userprofile.bean.LeaveStatusBean;
import com.TalviMex.android.TCY_K12.userprofile.bean.ProfileAttendanceHandler;
import com.TalviMex.android.TCY_K12.userprofile.bean.ProfileCourseHandler;
import com.TalviMex.android.TCY_K12.userprofile.bean.ProfileFeeHandler;
import com.TalviMex.android.TCY_K12.userprofile.supportclasses.MyProfileJSON;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities.SERVICE_TYPE;
import com.TalviMex.android.TCY_K12.utils.CompressImage;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the network callback (getWebResponse), the click handler for every clickable view it
 * binds, the attendance row listener and the username-change listener. All of them run on this one
 * instance, so the view fields bound in init must be set before any callback fires.
 */
public class MyProfileTutor extends AppCompatActivity implements OnWebServiceResult, View.OnClickListener, ProfileAttendanceAdapter.ClickListener,ChangeUsernameView.OnUserNameChangeResult,View.OnLayoutChangeListener {
    /**
     * Read and cleared in onResume. Setting it to true before this screen resumes makes init run
     * again, which rebinds the views and repeats the profile request.
     */
    public static boolean isRefresh;
    private ScrollView contentLayer;
    private ImageView noNetwork;
    private TextView errorMessage;
    private CircularImageView userImg;
    private TextView userName;
    private TextView viewMoreLeaveRecord;
    ImageView pencilIcon;
    private CallAddr Task;
    private FormBody.Builder body;
    RelativeLayout profilePicEditIcon;
    private ImageView itemIcCourse, itemIcFee, itemIcAttendance, itemIcLeaveRecord;
    private TextView itemTxtCourse, itemTxtFee, itemTxtAttendance, itemTxtLeaveRecord, noItemTxt, requestPhotoChange, changeUsername;
    private ImageView arrowIcCourse, arrowIcFee, arrowIcAttendance, arrowIcLeaveRecord;

    List<ProfileCourseHandler> courseList;
    List<ProfileFeeHandler> feeList;
    List<ProfileAttendanceHandler> attendanceList;
    List<LeaveStatusBean> leaveRecordsList;

    private RecyclerView recyclerCourse, recyclerFee, recyclerAttendance, recyclerLeaveRecord;
    /**
     * pic_status is 0 until a STUDENT_PROFILE reply sets it. While it is 0, tapping the edit icon
     * only shows the "already sent for approval" toast instead of opening the picker dialog.
     */
    private int pic_status, pic_change,username_change;
    private View dividerCourse, dividerFee, dividerAttendance, dividerLeaveRecord, dividerTwo, dividerThree;
    private View courseView, feeView, attendanceView, leaveRecordView;
    /**
     * Static so snackbars can be anchored to this screen's root layout. It is reassigned every
     * time init runs.
     */
    public static RelativeLayout parent;
    public static Intent intent;
    /**
     * Path of the compressed copy that is handed to the cropper. After any successful activity
     * result it is also saved under the "selected_path" preference.
     */
    private String selectedImagePath;
    /**
     * Request codes for startActivityForResult. onActivityResult switches on these two to tell a
     * camera capture from a gallery pick.
     */
    private static final int TAKE_PICTURE = 2;
    private static final int SELECT_PICTURE = 1;
    private static final String COMPRESSED_IMAGE_DIRECTORY_NAME = "Compressed Image";
    /**
     * These two codes do double duty. They are sent with the permission request, and they are also
     * the argument to proceedAfterPermission that picks the camera or gallery branch.
     */
    private static final int EXTERNAL_TAKE_IMAGE_PERMISSION_CONSTANT = 100;
    private static final int EXTERNAL_CHOOSE_IMAGE_PERMISSION_CONSTANT = 101;
    /**
     * Only the first entry, the read permission, is checked after returning from the settings
     * screen. Both entries are re-requested when that check fails.
     */
    String[] permissionsRequired = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final int PERMISSION_CALLBACK_CONSTANT = 103;
    private static final int REQUEST_PERMISSION_SETTING = 104;

    /**
     * Holds the absolute path of the empty camera target file between launching the camera and
     * handling TAKE_PICTURE. It is static, so it is shared by every instance of this activity.
     */
    static String mCurrentPhotoPath;
    boolean isAppinBg = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_profile_tutor);
        init();
    }

    /**
     * Configures the toolbar with a white back arrow and binds every view. Each of the four
     * sections inflates the same child layout, so their children must be found under each section
     * root. After binding, all lists start collapsed and the profile request is fired. Running it
     * again from onResume re-registers the listeners and starts a new request.
     */
    private void init() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        // SRC_ATOP tints only the arrow's opaque pixels white and leaves the transparent
        // background unchanged.
        upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        this.setTitle("User Profile");

        parent = (RelativeLayout) findViewById(R.id.parent);
        contentLayer = (ScrollView) findViewById(R.id.content_layer);
        noNetwork = (ImageView) findViewById(R.id.no_network);
        errorMessage = (TextView) findViewById(R.id.error_message);
        noItemTxt = (TextView) findViewById(R.id.no_item_txt);
        // Both the offline image and the error text act as retry buttons that route back to
        // executeQuery through onClick.
        noNetwork.setOnClickListener(this);
        errorMessage.setOnClickListener(this);

        userImg = (CircularImageView) findViewById(R.id.user_img);
        profilePicEditIcon = (RelativeLayout) findViewById(R.id.profile_pic_edit_icon);
        pencilIcon = (ImageView) findViewById(R.id.pencil_icon);
        profilePicEditIcon.setOnClickListener(this);
        pencilIcon.setOnClickListener(this);
        userName = (TextView) findViewById(R.id.username);
        // Shows the cached name from the "c_name" preference right away, before the profile reply
        // arrives.
        userName.setText(SharedPrefManager.getPrefVal(this, "c_name"));
        requestPhotoChange = (TextView) findViewById(R.id.request_photo_change);
        changeUsername=(TextView) findViewById(R.id.change_username);
        changeUsername.setOnClickListener(this);
        CommonUtilities.setTypeface(this, userName, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(this, requestPhotoChange, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(this, changeUsername, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);

        courseView = findViewById(R.id.course_view);
        courseView.setOnClickListener(this);
        // The ids divider, item_ic, arrow_ic, item_txt and recycler repeat in every section, so
        // the lookup is scoped to courseView. A lookup on the activity would return the first
        // match in the layout.
        dividerCourse = courseView.findViewById(R.id.divider);
        itemIcCourse = (ImageView) courseView.findViewById(R.id.item_ic);
        arrowIcCourse = (ImageView) courseView.findViewById(R.id.arrow_ic);
        itemTxtCourse = (TextView) courseView.findViewById(R.id.item_txt);
        recyclerCourse = (RecyclerView) courseView.findViewById(R.id.recycler);
        itemIcCourse.setImageResource(R.drawable.profile_course_ic);
        itemTxtCourse.setText("Course and Batch Details");
        CommonUtilities.setTypeface(this, itemTxtCourse, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.OSWALD, 0);

        feeView = findViewById(R.id.fee_view);
        feeView.setOnClickListener(this);
        dividerFee = feeView.findViewById(R.id.divider);
        itemIcFee = (ImageView) feeView.findViewById(R.id.item_ic);
        arrowIcFee = (ImageView) feeView.findViewById(R.id.arrow_ic);
        itemTxtFee = (TextView) feeView.findViewById(R.id.item_txt);
        recyclerFee = (RecyclerView) feeView.findViewById(R.id.recycler);
        itemIcFee.setImageResource(R.drawable.profile_fee_ic);
        itemTxtFee.setText("My Fee Details");
        CommonUtilities.setTypeface(this, itemTxtFee, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.OSWALD, 0);

        attendanceView = findViewById(R.id.attendance_view);
        attendanceView.setOnClickListener(this);
        dividerAttendance = attendanceView.findViewById(R.id.divider);
        itemIcAttendance = (ImageView) attendanceView.findViewById(R.id.item_ic);
        arrowIcAttendance = (ImageView) attendanceView.findViewById(R.id.arrow_ic);
        itemTxtAttendance = (TextView) attendanceView.findViewById(R.id.item_txt);
        recyclerAttendance = (RecyclerView) attendanceView.findViewById(R.id.recycler);
        itemIcAttendance.setImageResource(R.drawable.profile_attendance_ic);
        itemTxtAttendance.setText("My Attendance");
        CommonUtilities.setTypeface(this, itemTxtAttendance, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.OSWALD, 0);

        leaveRecordView = findViewById(R.id.leave_record_view);
        leaveRecordView.setOnClickListener(this);
        dividerLeaveRecord = leaveRecordView.findViewById(R.id.divider);
        itemIcLeaveRecord = (ImageView) leaveRecordView.findViewById(R.id.item_ic);
        arrowIcLeaveRecord = (ImageView) leaveRecordView.findViewById(R.id.arrow_ic);
        itemTxtLeaveRecord = (TextView) leaveRecordView.findViewById(R.id.item_txt);
        recyclerLeaveRecord = (RecyclerView) leaveRecordView.findViewById(R.id.recycler);
        // Only the leave section has a "view more" link. onClick shows it only when that section
        // is expanded and holds more than two records.
        viewMoreLeaveRecord = (TextView) leaveRecordView.findViewById(R.id.view_more);
        viewMoreLeaveRecord.setOnClickListener(this);
        itemIcLeaveRecord.setImageResource(R.drawable.profile_leave_record_ic);
        itemTxtLeaveRecord.setText("Leave Records");
        CommonUtilities.setTypeface(this, itemTxtLeaveRecord, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.OSWALD, 0);
        CommonUtilities.setTypeface(this, viewMoreLeaveRecord, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.OSWALD, 0);
        dividerTwo = findViewById(R.id.divider_two);
        dividerThree = findViewById(R.id.divider_three);




        // Starting from GONE matters because onClick uses isShown to decide whether a header tap
        // opens or closes its list.
        recyclerCourse.setVisibility(View.GONE);
        recyclerFee.setVisibility(View.GONE);
        recyclerAttendance.setVisibility(View.GONE);
        recyclerLeaveRecord.setVisibility(View.GONE);
        // An empty search text makes executeQuery show the blocking loading dialog.
        executeQuery("");
    }


    /**
     * Checks connectivity first. When online it posts "beta_id" to the student profile service and
     * tags the call STUDENT_PROFILE so getWebResponse can route the reply. searchText only
     * controls whether the loading dialog appears: it appears when the text is empty. When offline
     * it swaps the content for the tappable no-network image and shows a snackbar, and sends
     * nothing.
     */
    public void executeQuery(String searchText) {
        CommonUtilities._Log(CommonUtilities.logs.e, "ex=", "ddd Query");
        // Clears any error from an earlier failed reply before the retry.
        errorMessage.setVisibility(View.GONE);
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            CommonUtilities._Log(CommonUtilities.logs.e, "ex=", "ddd NetworkStatus");

            body = new FormBody.Builder().add("beta_id", SharedPrefManager.getPrefVal(this, "beta_id"));

            // The endpoint is built from the second domain returned by CommonUtilities plus a
            // fixed service path. This activity is passed as the result listener.
            Task = new CallAddr(this, CommonUtilities.getDomainTwoUrl(this) + "/app/common_services/module_student_records.php/student_profile", body, SERVICE_TYPE.STUDENT_PROFILE, this);
            if (searchText.isEmpty())
                CommonUtilities.showLoading(this, Task, "Please wait...", false, false);
            contentLayer.setVisibility(View.VISIBLE);
            noNetwork.setVisibility(View.GONE);
            noItemTxt.setVisibility(View.GONE);
            Task.execute();
        } else {
            contentLayer.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);
            noItemTxt.setVisibility(View.GONE);
            CommonUtilities.showSnack(parent, "Please check your internet connection.");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean done = false;
        int menuId = item.getItemId();
        if (menuId == android.R.id.home) {
            onBackPressed();
            CommonUtilities.hideKeyboard(MyProfileTutor.this);
            done = true;
        }

        return done ? true : super.onOptionsItemSelected(item);
    }

    @Override
    public void getWebResponse(String result, SERVICE_TYPE serviceType) {
        CommonUtilities.hideLoading();

        // Both early guards apply only to PROFILE_ATTENDANCE_DETAILS, which has no case in the
        // switch below. For STUDENT_PROFILE an empty result instead fails in the JSONObject
        // constructor and takes the JSONException branch.
        if (!CommonUtilities._isNetworkAvailable(this) && serviceType == SERVICE_TYPE.PROFILE_ATTENDANCE_DETAILS) {
            contentLayer.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);
            noItemTxt.setVisibility(View.GONE);
            return;
        }
        if (result.isEmpty() && serviceType == SERVICE_TYPE.PROFILE_ATTENDANCE_DETAILS) {
            noItemTxt.setVisibility(View.GONE);
            contentLayer.setVisibility(View.GONE);
            errorMessage.setVisibility(View.VISIBLE);
            errorMessage.setText(CommonUtilities.checkErrorMessage(result));
            return;
        }
        // Only STUDENT_PROFILE and PHOTO_CHANGE are handled. Any other type falls out of the
        // switch with nothing changed beyond hiding the loader.
        switch (serviceType) {
            case STUDENT_PROFILE:
                CommonUtilities._Log(CommonUtilities.logs.e, "STUDENT_PROFILE=", "result=" + result);
                try {
                    JSONObject status = new JSONObject(result);
                    // getInt throws JSONException when "success" is missing, so a reply without it
                    // shows the error view rather than the no-items text.
                    if (status.getInt("success") == 1) {
                        contentLayer.setVisibility(View.VISIBLE);

                        // Each profile key is optional. When a key is absent, the field or view
                        // keeps whatever value it had from an earlier reply or from init.
                        if (status.has("pic_status")) {
                            pic_status = status.getInt("pic_status");
                            // A value of 0 means an uploaded photo is waiting for approval. The
                            // label is shown, and onClick refuses to open the picker while
                            // pic_status stays 0.
                            if (pic_status == 0) {
                                requestPhotoChange.setText("Updated image is pending for approval");
                                requestPhotoChange.setVisibility(View.VISIBLE);
                            } else {
                                requestPhotoChange.setVisibility(View.GONE);
                            }
                        }
                        if (status.has("pic_change")) {
                            pic_change = status.getInt("pic_change");
                        }

                        // The change-username link appears only when the server sends 1.
                        // getUserNameChangeResult can hide it again later without a reload.
                        if (status.has("username_change")) {
                            if (status.getInt("username_change")==1)
                                changeUsername.setVisibility(View.VISIBLE);
                            else
                                changeUsername.setVisibility(View.GONE);
                        }

                        // The URL is cached under the "img" preference before it is loaded, so
                        // other screens reading that key see the new picture.
                        if (status.has("profile_pic")) {
                            SharedPrefManager.setPrefVal(MyProfileTutor.this, "img", status.getString("profile_pic"));
                            setUserProfileImage(status.getString("profile_pic"));
                        }
                        // Each section's JSON comes as a string and is parsed into a list by
                        // MyProfileJSON. The adapters below are built from these fields.
                        if (status.has("course")) {
                            courseList = MyProfileJSON.getCourseData(status.getString("course"));
                        }
                        if (status.has("fee")) {
                            feeList = MyProfileJSON.getFeeData(status.getString("fee"));
                        }
                        if (status.has("attendance")) {
                            attendanceList = MyProfileJSON.getAttendanceData(status.getString("attendance"));
                        }
                        if (status.has("leave_records")) {
                            leaveRecordsList = MyProfileJSON.getLeaveRecordData(status.getString("leave_records"));
                        }
                        // This expects leaveRecordsList to be set, from this reply or an earlier
                        // one. If it is still null, the call throws and the generic catch below
                        // shows the error view.
                        if (leaveRecordsList.size() > 0) {
                            leaveRecordView.setVisibility(View.VISIBLE);
                        } else {
                            leaveRecordView.setVisibility(View.GONE);
                        }
                        // The adapters are rebuilt from scratch on every successful reply. The fee
                        // step may also auto-expand its section when the launching intent asks for
                        // it.
                        setProfileCourseAdapter();
                        setProfileFeeAdapter();
                        setProfileAttendanceAdapter();
                        setProfileLeaveRecordAdapter();
                    } else if (status.has("error") && status.getInt("error") == 1) {
                        noItemTxt.setVisibility(View.GONE);
                        contentLayer.setVisibility(View.GONE);
                        errorMessage.setVisibility(View.VISIBLE);
                        errorMessage.setText(Html.fromHtml(CommonUtilities.checkErrorMessage(result)));
                    } else {
                        noItemTxt.setText(Html.fromHtml(CommonUtilities.checkErrorMessage(result)));
                        noItemTxt.setVisibility(View.VISIBLE);
                        contentLayer.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    noItemTxt.setVisibility(View.GONE);
                    contentLayer.setVisibility(View.GONE);
                    errorMessage.setVisibility(View.VISIBLE);
                    errorMessage.setText(Html.fromHtml(CommonUtilities.checkErrorMessage(result)));
                    e.printStackTrace();
                    CommonUtilities.showSnack(parent, "An error occurred! Please try again.");
                } catch (Exception e) {
                    noItemTxt.setVisibility(View.GONE);
                    contentLayer.setVisibility(View.GONE);
                    errorMessage.setVisibility(View.VISIBLE);
                    errorMessage.setText(Html.fromHtml(CommonUtilities.checkErrorMessage(result)));
                    e.printStackTrace();
                    CommonUtilities.showSnack(parent, "An error occurred! Please try again.");
                }
                break;
            // Shows the server's "message" whether or not success is 1. No view state changes
            // here, so the pending label updates only on the next profile load.
            case PHOTO_CHANGE:
                if (result.isEmpty()) {
                    CommonUtilities.showSnack(parent, "An error occurred! Please try again.");
                    break;
                }
                try {
                    JSONObject status = new JSONObject(result);
                    if (status.getInt("success") == 1) {
                        CommonUtilities.showSnack(parent, status.getString("message"));
                    } else {
                        CommonUtilities.showSnack(parent, status.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtilities.showSnack(parent, "An error occurred! Please try again.");
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtilities.showSnack(parent, "An error occurred! Please try again.");
                }
                break;
        }
    }

    /**
     * A fresh LinearLayoutManager is attached on each call. setHasFixedSize tells the RecyclerView
     * that adapter changes do not change its own size.
     */
    private void setProfileCourseAdapter() {
        ProfileCourseAdapter adapter = new ProfileCourseAdapter(this, courseList);
        recyclerCourse.setAdapter(adapter);
        recyclerCourse.setLayoutManager(new LinearLayoutManager(this));
        recyclerCourse.setHasFixedSize(true);
    }

    private void setProfileFeeAdapter() {
        ProfileFeeAdapter adapter = new ProfileFeeAdapter(this, feeList);
        recyclerFee.setAdapter(adapter);
        recyclerFee.setLayoutManager(new LinearLayoutManager(this));
        recyclerFee.setHasFixedSize(true);

        // When launched with the extra "fee_show" set to "1" (case-insensitive), the fee section
        // is opened and the page scrolled to the bottom. performClick goes through onClick's
        // toggle, so it opens the list only if it is hidden, and it closes the other sections.
        if (getIntent() != null && getIntent().hasExtra("fee_show") && getIntent().getStringExtra("fee_show").equalsIgnoreCase("1")) {
            feeView.performClick();
            // Posting defers the scroll to the message queue, so it runs after the expanded list
            // has gone through layout. Scrolling at once would use the old, shorter height.
            contentLayer.post(new Runnable() {
                @Override
                public void run() {
                    contentLayer.fullScroll(View.FOCUS_DOWN);
                }
            });
        }
    }

    private void setProfileAttendanceAdapter() {
        ProfileAttendanceAdapter adapter = new ProfileAttendanceAdapter(this, attendanceList);
        recyclerAttendance.setAdapter(adapter);
        recyclerAttendance.setLayoutManager(new LinearLayoutManager(this));
        recyclerAttendance.setHasFixedSize(true);
        // Row taps come back to attendanceItemClicked with the adapter position. That position is
        // used to index attendanceList.
        adapter.setClickListener(this);
    }

    private void setProfileLeaveRecordAdapter() {
        ProfileLeaveRecordAdapter adapter = new ProfileLeaveRecordAdapter(this, leaveRecordsList);
        recyclerLeaveRecord.setAdapter(adapter);
        recyclerLeaveRecord.setLayoutManager(new LinearLayoutManager(this));
        recyclerLeaveRecord.setHasFixedSize(true);
    }

    /**
     * Loads the URL through Glide as a bitmap into the circular view. The placeholder icon shows
     * while the load runs and whenever the URL is empty.
     */
    private void setUserProfileImage(String url) {
        Glide.with(MyProfileTutor.this)
                .load(url)
                .asBitmap()
                .placeholder(R.drawable.no_image_icon_profile)
                .into(userImg);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.course_view:
                if (recyclerCourse.isShown()) {
                    dividerCourse.setVisibility(View.GONE);
                    recyclerCourse.setVisibility(View.GONE);
                    arrowIcCourse.setRotation(0);
                } else {
                    dividerCourse.setVisibility(View.VISIBLE);
                    recyclerCourse.setVisibility(View.VISIBLE);
                    arrowIcCourse.setRotation(180);
                }

                arrowIcFee.setRotation(0);
                arrowIcAttendance.setRotation(0);
                arrowIcLeaveRecord.setRotation(0);
                dividerFee.setVisibility(View.GONE);
                dividerAttendance.setVisibility(View.GONE);
                dividerLeaveRecord.setVisibility(View.GONE);
                recyclerFee.setVisibility(View.GONE);
                recyclerAttendance.setVisibility(View.GONE);
                recyclerLeaveRecord.setVisibility(View.GONE);
                // The "view more" link belongs only to the leave section, so it is hidden whenever
                // any other header is tapped.
                viewMoreLeaveRecord.setVisibility(View.GONE);
                break;

            case R.id.fee_view:
                if (recyclerFee.isShown()) {
                    dividerFee.setVisibility(View.GONE);
                    recyclerFee.setVisibility(View.GONE);
                    arrowIcFee.setRotation(0);
                } else {
                    dividerFee.setVisibility(View.VISIBLE);
                    recyclerFee.setVisibility(View.VISIBLE);
                    arrowIcFee.setRotation(180);
                }

                arrowIcCourse.setRotation(0);
                arrowIcAttendance.setRotation(0);
                arrowIcLeaveRecord.setRotation(0);
                dividerCourse.setVisibility(View.GONE);
                dividerAttendance.setVisibility(View.GONE);
                dividerLeaveRecord.setVisibility(View.GONE);
                recyclerCourse.setVisibility(View.GONE);
                recyclerAttendance.setVisibility(View.GONE);
                recyclerLeaveRecord.setVisibility(View.GONE);
                viewMoreLeaveRecord.setVisibility(View.GONE);
                break;

            case R.id.attendance_view:
                if (recyclerAttendance.isShown()) {
                    dividerAttendance.setVisibility(View.GONE);
                    recyclerAttendance.setVisibility(View.GONE);
                    arrowIcAttendance.setRotation(0);
                } else {
                    dividerAttendance.setVisibility(View.VISIBLE);
                    recyclerAttendance.setVisibility(View.VISIBLE);
                    arrowIcAttendance.setRotation(180);
                    // Posted for the same reason as the fee scroll: the page must finish laying
                    // out the newly visible list before scrolling to its end.
                    contentLayer.post(new Runnable() {
                        @Override
                        public void run() {
                            contentLayer.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                }

                arrowIcCourse.setRotation(0);
                arrowIcFee.setRotation(0);
                arrowIcLeaveRecord.setRotation(0);
                dividerCourse.setVisibility(View.GONE);
                dividerFee.setVisibility(View.GONE);
                dividerLeaveRecord.setVisibility(View.GONE);
                recyclerCourse.setVisibility(View.GONE);
                recyclerFee.setVisibility(View.GONE);
                recyclerLeaveRecord.setVisibility(View.GONE);
                viewMoreLeaveRecord.setVisibility(View.GONE);
                break;

            case R.id.leave_record_view:
                if (recyclerLeaveRecord.isShown()) {
                    dividerLeaveRecord.setVisibility(View.GONE);
                    recyclerLeaveRecord.setVisibility(View.GONE);
                    viewMoreLeaveRecord.setVisibility(View.GONE);
                    arrowIcLeaveRecord.setRotation(0);
                } else {
                    dividerLeaveRecord.setVisibility(View.VISIBLE);
                    recyclerLeaveRecord.setVisibility(View.VISIBLE);
                    // The link appears only when there are more than two records. For example,
                    // three records show it and two hide it. The null check covers a tap before
                    // any reply has set the list.
                    if (leaveRecordsList != null && leaveRecordsList.size() > 2) {
                        viewMoreLeaveRecord.setVisibility(View.VISIBLE);
                    } else {
                        viewMoreLeaveRecord.setVisibility(View.GONE);
                    }
                    arrowIcLeaveRecord.setRotation(180);
                    contentLayer.post(new Runnable() {
                        @Override
                        public void run() {
                            contentLayer.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                }

                arrowIcCourse.setRotation(0);
                arrowIcFee.setRotation(0);
                arrowIcAttendance.setRotation(0);
                dividerCourse.setVisibility(View.GONE);
                dividerFee.setVisibility(View.GONE);
                dividerAttendance.setVisibility(View.GONE);
                recyclerCourse.setVisibility(View.GONE);
                recyclerFee.setVisibility(View.GONE);
                recyclerAttendance.setVisibility(View.GONE);
                break;

            case R.id.view_more:
                if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                    // Opens the full leave history screen, but only when a connection is present.
                    // Offline taps just show the snackbar.
                    startActivity(new Intent(MyProfileTutor.this, LeaveStatus.class));
                } else {
                    CommonUtilities.showSnack(parent, "Please check your internet connection.");
                }
                break;
            case R.id.error_message:
                if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                    // Tapping the error text retries the same profile request, with the loading
                    // dialog, once the device is online.
                    executeQuery("");
                } else {
                    CommonUtilities.showSnack(parent, "Please check your internet connection.");
                }
                break;
            case R.id.no_network:
                if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                    executeQuery("");
                } else {
                    CommonUtilities.showSnack(parent, "Please check your internet connection.");
                }
                break;

            case R.id.change_username:
                // This activity is passed both as the context and as the listener. The outcome
                // arrives in getUserNameChangeResult, with the value 1 passed to changeUsername.
                new ChangeUsernameView(MyProfileTutor.this,MyProfileTutor.this).changeUsername(1);
                break;

            case R.id.profile_pic_edit_icon:
            case R.id.pencil_icon:
                // Blocks a second upload while the previous photo still awaits approval. This also
                // applies before the first reply, because the field starts at 0.
                if (pic_status == 0) {
                    CommonUtilities.showToast(this, "Image has already been sent for approval");
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    LayoutInflater inflater = LayoutInflater.from(MyProfileTutor.this);
                    final View dialogLayout = inflater.inflate(R.layout.change_profile_tutor, null);
                    CustomTextviews closeIcon = (CustomTextviews) dialogLayout.findViewById(R.id.choose_profile_header).findViewById(R.id.cross_icon);
                    closeIcon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT,0);
                    final TextView takeImage = (TextView) dialogLayout.findViewById(R.id.take_image_text);

                    // The camera icon is set after the first layout pass with fixed 80x80 pixel
                    // bounds. The listener then removes itself, so the drawable is assigned only
                    // once.
                    takeImage.getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {

                                    Drawable image = ContextCompat.getDrawable(MyProfileTutor.this, R.drawable.camera);
                                    image.setBounds(0, 0, 80, 80);
                                    takeImage.setCompoundDrawables( null, image,null,null);
                                    takeImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                            });


                    CommonUtilities.setTypeface(this, takeImage, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
                    final TextView uploadImage = (TextView) dialogLayout.findViewById(R.id.upload_image_text);

                    // Same one-shot pattern as the camera icon, this time with the gallery
                    // drawable on the upload label.
                    uploadImage.getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {

                                    Drawable image = ContextCompat.getDrawable(MyProfileTutor.this, R.drawable.gallery);
                                    image.setBounds(0, 0, 80, 80);
                                    uploadImage.setCompoundDrawables( null, image,null,null);
                                    uploadImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                            });

                    CommonUtilities.setTypeface(this, uploadImage, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
                    closeIcon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT,0);

                    takeImage.setText("take image");
                    takeImage.setAllCaps(true);
                    builder.setView(dialogLayout);
                    final AlertDialog dialog = builder.create();
                    // The dialog is dismissed first. If the camera permission is granted, the
                    // capture starts at once. Otherwise permission is requested with the
                    // take-image code, which proceedAfterPermission also uses to pick the camera
                    // branch.
                    takeImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            if (ActivityCompat.checkSelfPermission(MyProfileTutor.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(MyProfileTutor.this,
                                        new String[]{Manifest.permission.CAMERA},
                                        EXTERNAL_TAKE_IMAGE_PERMISSION_CONSTANT);


                            } else {
                                proceedAfterPermission(EXTERNAL_TAKE_IMAGE_PERMISSION_CONSTANT);
                            }

                        }
                    });

                    // The gallery option is gated on the write-storage permission rather than the
                    // camera. When granted, it goes straight to the picker branch of
                    // proceedAfterPermission.
                    uploadImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            if (ActivityCompat.checkSelfPermission(MyProfileTutor.this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(MyProfileTutor.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        EXTERNAL_CHOOSE_IMAGE_PERMISSION_CONSTANT);



                            } else {
                                proceedAfterPermission(EXTERNAL_CHOOSE_IMAGE_PERMISSION_CONSTANT);
                            }
                        }
                    });
                    closeIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();

                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Routes a permission code to its action. The take code launches the camera into a new file,
     * the choose code opens the gallery picker, and the settings code does nothing. Both launches
     * report back to onActivityResult.
     */
    private void proceedAfterPermission(int code) {
        CommonUtilities._Log(CommonUtilities.logs.e, "proceedAfterPermission ", " code " + code);

        if (code == EXTERNAL_TAKE_IMAGE_PERMISSION_CONSTANT) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

            Intent takePictures = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Ensure that there's a camera activity to handle the intent
            if (takePictures.resolveActivity(getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    // An IOException leaves photoFile null, so the camera is not launched and the
                    // tap has no visible effect.
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    // Error occurred while creating the File
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // The path must be saved before launching, because the camera result does not
                    // carry it back and TAKE_PICTURE reads this field.
                    mCurrentPhotoPath = photoFile.getAbsolutePath();
                    takePictures.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    startActivityForResult(takePictures, TAKE_PICTURE);
                }
            }
        } else if (code == REQUEST_PERMISSION_SETTING) {

        } else if (code == EXTERNAL_CHOOSE_IMAGE_PERMISSION_CONSTANT) {
            //Open the gallery
            Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // The chosen image URI comes back in the result intent and is handled under
            // SELECT_PICTURE.
            startActivityForResult(intent, SELECT_PICTURE);
        }

    }


    @Override
    public void attendanceItemClicked(View view, int position) {
        startActivity(new Intent(this, ProfileAllAttendance.class).putExtra("batch_pos", attendanceList.get(position).getBatch_id()));
    }

    @Override
    public void getUserNameChangeResult(int result) {
       if (result==1){
           changeUsername.setVisibility(View.GONE);
       }else{
           changeUsername.setVisibility(View.VISIBLE);
       }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        CommonUtilities._Log(CommonUtilities.logs.e, "onActivityResult ", "requestCode " + requestCode + " resultCode " + resultCode);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TAKE_PICTURE:
                    if (resultCode == RESULT_OK) {
                        // The media scanner broadcast adds the new photo to the device's media
                        // index, so it shows up in gallery apps.
                        Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        File file = new File(mCurrentPhotoPath);
                        Uri contentUri = Uri.fromFile(file);
                        mediaScannerIntent.setData(contentUri);
                        sendBroadcast(mediaScannerIntent);

                        // The photo is compressed to a separate file, then cropped with that same
                        // URI as input and output, so the crop overwrites the compressed copy.
                        selectedImagePath = CompressImage.compressImage(mCurrentPhotoPath);
                        Uri selectedImageUri = Uri.fromFile(new File(selectedImagePath));
                        Crop.of(selectedImageUri, selectedImageUri).asSquare().start(this);
                    }
                    break;

                case SELECT_PICTURE:
                    String imgPath = null;
                    if (data.getData().toString().startsWith("file:///")){
                        getImageFromGallery(data.getData().toString().replace("file:///", ""));
                        break;
                    }
                    Uri uri = data.getData();
                    // URIs from this one provider are read as a stream, decoded and saved to a
                    // local PNG by storeImage, and that copy's path is used. All other content
                    // URIs go through the MediaStore DATA lookup in getPath.
                    if (data.getData().toString().startsWith("content://com.google.android.apps.photos.content")) {
                        try {
                            imgPath = storeImage(BitmapFactory.decodeStream(getContentResolver().openInputStream(Uri.parse(uri.toString())))).getAbsolutePath();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        imgPath = getPath(uri, SELECT_PICTURE);
                    }

                    // A null path, from getPath or from a caught FileNotFoundException, ends the
                    // flow with a toast and never starts the cropper.
                    if (imgPath == null) {
                        CommonUtilities.showToast(this, "Unsupported file");
                    } else {
                      getImageFromGallery(imgPath);
                    }
                    break;

                case PERMISSION_CALLBACK_CONSTANT:

                    break;

                case REQUEST_PERMISSION_SETTING:
                    CommonUtilities._Log(CommonUtilities.logs.e, "here ", "inner");
                    // Only the read permission is checked here. When it is granted, the settings
                    // branch of proceedAfterPermission runs. Otherwise both storage permissions
                    // are requested again.
                    if (ActivityCompat.checkSelfPermission(this, permissionsRequired[0]) == PackageManager.PERMISSION_GRANTED) {
                        //Got Permission
                        CommonUtilities._Log(CommonUtilities.logs.e, "if ", "inner");

                        proceedAfterPermission(REQUEST_PERMISSION_SETTING);
                    } else {
                        CommonUtilities._Log(CommonUtilities.logs.e, "else ", "inner");
                        //just request the permission
                        ActivityCompat.requestPermissions(MyProfileTutor.this, permissionsRequired, PERMISSION_CALLBACK_CONSTANT);
                    }
                    break;

                // result of the crop screen started through Crop.start
                case 6709:
                    CommonUtilities._Log(CommonUtilities.logs.e, "handleCrop ", " Crop.getOutput(result) " + Crop.getOutput(data).getPath());
                    // The cropped file's path is sent straight to uploadImage. The reply to the
                    // upload is shown by the PHOTO_CHANGE branch of getWebResponse.
                    uploadImage(Crop.getOutput(data).getPath());
                    break;
                default:


            }
            // Runs after every handled OK result, so the last compressed path is kept under
            // "selected_path". This includes the crop result, which does not change the field.
            if (selectedImagePath != null && !selectedImagePath.equalsIgnoreCase(""))
                SharedPrefManager.setPrefVal(this, "selected_path", selectedImagePath);
        } else if (requestCode == REQUEST_PERMISSION_SETTING) {

            // Returning from the settings screen with any non-OK result still triggers a new
            // request for both storage permissions.
            CommonUtilities._Log(CommonUtilities.logs.e, "else ", "inner");
            //just request the permission
            ActivityCompat.requestPermissions(MyProfileTutor.this, permissionsRequired, PERMISSION_CALLBACK_CONSTANT);

        }
    }



    /**
     * Checks connectivity, then hands the file path and the "beta_id" preference to
     * UploadProfileImage to send. When offline it only shows the common no-network message.
     */
    private void uploadImage(String selectedImagePath) {
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            UploadProfileImage uploadProfileImage = new UploadProfileImage(MyProfileTutor.this, selectedImagePath, SharedPrefManager.getPrefVal(MyProfileTutor.this, "beta_id"));
            uploadProfileImage.startUploading();
        } else {
            CommonUtilities.noNetwork(parent);
        }
    }

    /**
     * Checks that the file decodes as an image before compressing and cropping it. Any failure
     * along the way, such as a bad path or a failed compression, ends in the "Unsupported file"
     * toast instead of a crash.
     */
    private void getImageFromGallery(String selectedPath){
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 stores 2 bytes per pixel instead of 4, so this test decode of a 4000x3000
            // photo takes about 24 MB rather than 48 MB.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // decodeFile returns null when the file is not a decodable image. The getWidth call
            // below then throws, and the catch reports the file as unsupported.
            Bitmap bitmap = BitmapFactory.decodeFile(selectedPath, options);
            // fails for files that cannot be decoded as an image
            bitmap.getWidth();
            // Like the camera path, the compressed copy is cropped in place using one URI as both
            // input and output.
            selectedImagePath = CompressImage.compressImage(selectedPath);
            Uri outputUri = Uri.fromFile(new File(selectedImagePath));
            Crop.of(outputUri, outputUri).asSquare().start(this);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtilities.showToast(this, "Exception Unsupported file");
        }
    }

    /**
     * Builds a path for a gallery copy in a TCY folder at the external storage root, creating the
     * folder if needed and returning null if that fails. The name has minute resolution only, so
     * two saves in the same minute get the same name and the later one overwrites the earlier.
     */
    private File getOutputMediaFile() {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/TCY");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        String timeStamp = new SimpleDateFormat(
                "ddMMyyyy_HHmm").format(new Date());
        String mImageName = "MI_" + timeStamp + ".jpg";
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator
                + mImageName);
        return mediaFile;

    }

    /**
     * Writes the bitmap as a PNG, where the quality value 90 has no effect because PNG is
     * lossless. Write errors are swallowed and the File is still returned. null is returned only
     * when the folder cannot be created.
     */
    private File storeImage(Bitmap image) {
        File pictureFile = getOutputMediaFile();
        if (pictureFile == null) {

            return null;
        }
        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            image.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();
        } catch (FileNotFoundException e) {


        } catch (IOException e) {

        }
        return pictureFile;
    }

    /**
     * Resolves a content URI to a file path through the MediaStore DATA column. It returns null
     * when the query gives no cursor, the column is absent or the cursor has no rows. The cursor
     * is closed before returning, and the int parameter is not read.
     */
    public String getPath(Uri uri, int take_picture) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null,
                null, null);
        if (cursor == null) return null;
        int column_index = cursor
                .getColumnIndex(MediaStore.Images.Media.DATA);
        String path = column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
        cursor.close();
        return path;
    }

    /**
     * createTempFile adds a random number between the prefix and ".jpg", so two captures in the
     * same second still get distinct files. Locale.ENGLISH keeps the timestamp digits ASCII
     * whatever the device language. The file is created empty in the shared Pictures folder, ready
     * to serve as the camera's output target.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        String imageFileName = "author_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );


        return image;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isRefresh) {
            isRefresh = false;
            init();
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

    }
}
