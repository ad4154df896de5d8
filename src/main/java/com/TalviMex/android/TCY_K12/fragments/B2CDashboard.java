/*
 * Home dashboard screen fragment. On view creation it loads a background, wires the navigation
 * tiles, queues background upload work when online, asks for a class or a phone number when these
 * are missing, and fills the local class, subject and class-subject tables when they are empty. On
 * each onResume, when online, it posts a dashboard_services request through CallAddr, and
 * getWebResponse handles the reply. A feedback entry opens UserRating; failing that, a banner goes
 * to the host B2CHomepage; failing that, slider_list is rebuilt from the server's slider items,
 * and then checkPaperProceed, checkNotification and initSlider run in that order, each adding
 * local items. The slider arrows start a slide-out animation whose shared listener then slides the
 * next item in, and the slider button acts on the item at current_slider_position. A class change,
 * whether from ClassSelectorNew's result or from classDialog, posts update_class and is saved to
 * preferences when the server reports success.
 */
package com.TalviMex.android.TCY_K12.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.Customviews.CustomTextviews;
import com.TalviMex.android.TCY_K12.backgroundservices.BackgroundUploading;
import com.TalviMex.android.TCY_K12.classes.B2CHomepage;
import com.TalviMex.android.TCY_K12.classes.ClassSelectorNew;
import com.TalviMex.android.TCY_K12.classes.MyDownloadedTests;
import com.TalviMex.android.TCY_K12.classes.MyProfile;
import com.TalviMex.android.TCY_K12.classes.MyReports;
import com.TalviMex.android.TCY_K12.classes.MyTrainerNew;
import com.TalviMex.android.TCY_K12.classes.MyUploadsActivity;
import com.TalviMex.android.TCY_K12.classes.MyWallet;
import com.TalviMex.android.TCY_K12.classes.MyWalletNew;
import com.TalviMex.android.TCY_K12.classes.Notifications;
import com.TalviMex.android.TCY_K12.classes.SubjectiveTestDirectUploadStartScreen;
import com.TalviMex.android.TCY_K12.classes.TADashboard;
import com.TalviMex.android.TCY_K12.classes.TestPhasesTabs;
import com.TalviMex.android.TCY_K12.classes.UserRating;
import com.TalviMex.android.TCY_K12.classes.WebLink;
import com.TalviMex.android.TCY_K12.database.DBHelper;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.materialshowcase.MaterialShowcaseSequence;
import com.TalviMex.android.TCY_K12.materialshowcase.MaterialShowcaseView;
import com.TalviMex.android.TCY_K12.materialshowcase.ShowcaseConfig;
import com.TalviMex.android.TCY_K12.model.DashboardServiceHandler;
import com.TalviMex.android.TCY_K12.model.NotificationBean;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the tiles and slider controls, as the web-service callback for
 * every CallAddr it starts, and as the listener for the showcase views and sequence built in
 * ShowHelp.
 */
public class B2CDashboard extends Fragment implements View.OnClickListener, OnWebServiceResult, MaterialShowcaseView.CommunicationManager, MaterialShowcaseSequence.SequenceEndListener {

    /**
     * Navigation tiles. The first three open their screens through their own anonymous listeners;
     * about_k12 and join_tseries share onClick with the slider controls.
     */
    TextView upload_test, download_test, my_uploads, about_k12, join_tseries;
    /**
     * Account tiles handled in onClick. enableControls and disableControls toggle them together
     * with about_k12 and join_tseries.
     */
    TextView my_ta_accnt, my_k12_accnt;
    /**
     * Built anew in startNotification for each launch and kept as a field; it is not read anywhere
     * else in this class.
     */
    Intent notificationIntent;
    /**
     * Receives one NotificationBean per row that checkNotification reads, so the slider button can
     * look a bean up again by the id stored on the slider item. When several beans share an id,
     * the lookup keeps the last one.
     */
    List<NotificationBean> notification_list;
    Context context;
    /**
     * Set to true when ShowHelp starts a sequence and set back to false by dismissed(), so a
     * second ShowHelp call made while the overlay is up returns at once.
     */
    boolean isOverlayShown = false;
    Button add_btn;
    AlertDialog add_dialog, dialog;
    ImageView add;
    EditText username, password;
    /**
     * Hold the screen's horizontal and vertical dots per inch, read from the display metrics in
     * onCreateView.
     */
    Float x, y;
    private View dialogView;
    /**
     * Assigned only inside classDialog, so resetClassDialogControlsUI and
     * classDialogButtonClickListener depend on classDialog having run first.
     */
    private Button class_ix, class_x, class_xi_pcm, class_xii_pcm, class_xi_pcb, class_xii_pcb;
    /**
     * The class and stream the user is choosing. A selected_class of 0 means nothing is chosen,
     * and Save refuses it. The dialog buttons set class 1 to 4 with stream 0, 1 or 2, and
     * onActivityResult parses them from the selector's result. The UPDATE_CLASS success branch
     * writes these fields to preferences, so they must still hold the values that were sent.
     */
    int selected_class = 0, stream_id = 0;
    /**
     * Class names inserted into class_table in this order when that table is empty. class_id pairs
     * with them by index but is not passed to the insert.
     */
    String[] class_name = {"IX", "X", "XI", "XII"};
    String[] class_id = {"1", "2", "3", "4"};
    /**
     * Parallel arrays: subject_name[i] is inserted with subject_id[i], for example "Physics" with
     * "30". The class-subject rows seeded in onCreateView use these same ids.
     */
    String[] subject_name = {"All Subjects", "Math", "Science", "Physics", "Chemistry", "Biology"};
    String[] subject_id = {"0", "1", "2", "30", "29", "28"};

    TextView sliderTitle, sliderDescription;
    Button sliderButton;
    ImageButton leftSlideBtn, rightSlideBtn;
    RelativeLayout slider;
    /**
     * The four slide animations all share animationListener, which splits each slider change into
     * an out phase and an in phase.
     */
    Animation animLeftToRightIn, animLeftToRightOut, animRightToLeftIn, animRightToLeftOut, animSlideUp, animSlideDown;
    Long linked_id;
    /**
     * Direction of the slider move in progress, set in onClick before the out animation starts.
     * The listener reads it both to choose the in animation and to step the index.
     */
    boolean isLeftButton = false;
    private MaterialShowcaseSequence sequence;
    private int position = 0;
    boolean btnSelected = false;
    DBHelper dbhelper;
    TextView upload_direct_text;
    CustomTextviews icon_direct_upload;
    RelativeLayout upload_direct, root;
    int selectedButtonPosition = 7;
    /**
     * Items the slider cycles through. getWebResponse clears it and passes it down the
     * checkPaperProceed, checkNotification, initSlider chain, so the list initSlider shows is the
     * same list onClick indexes.
     */
    List<DashboardServiceHandler> slider_list;
    /**
     * Phase flag for the slide: false while an out animation runs, true while the following in
     * animation runs.
     */
    boolean isInnerAnimation = false;
    /**
     * Index into slider_list of the item on screen. initSlider resets it to 0; the listener's
     * onAnimationStart steps it with wrap-around.
     */
    int current_slider_position = 0;
    /**
     * URL, body and Task are built by executeQuery for the dashboard request and kept in fields.
     */
    String URL,user_type,user_name,pass_word;
    FormBody.Builder body;
    CallAddr Task;
    /**
     * A slider change runs as two chained phases. onClick starts an out animation while
     * isInnerAnimation is false. Its onAnimationEnd hides the text and button, starts the matching
     * in animation and sets the flag to true. The in animation's onAnimationStart then steps the
     * index and shows the new item, and its onAnimationEnd clears the flag for the next click.
     */
    Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            if (isInnerAnimation) {
                // Index step. At the last item, left goes back one and right wraps to 0. At any
                // other item, left wraps from 0 to the last index or else goes back one, and right
                // goes forward one. With three items, right at index 2 gives 0 and left at index 0
                // gives 2.
                if (current_slider_position == slider_list.size() - 1) {
                    if (isLeftButton)
                        current_slider_position--;
                    else
                        current_slider_position = 0;
                } else {
                    if (isLeftButton) {
                        if (current_slider_position == 0)
                            current_slider_position = slider_list.size() - 1;
                        else
                            current_slider_position--;
                    } else {
                        current_slider_position++;
                    }
                }
                Gson gson = new Gson();
                // Brings the index back into range. With one item, left at index 0 (also the last)
                // gives -1, which is reset here to 0. An index past the end of a list that has
                // since shrunk is reset the same way.
                if (current_slider_position < 0 || current_slider_position >= slider_list.size()) {
                    current_slider_position = 0;
                }
                CommonUtilities._Log(CommonUtilities.logs.e, "list size", "" + slider_list.size());
                CommonUtilities._Log(CommonUtilities.logs.e, "Data", gson.toJson(slider_list));
                // Shows the item the index now points to. The views were hidden when the out phase
                // ended, so they are made visible again below.
                sliderDescription.setText(slider_list.get(current_slider_position).getTitle());
                sliderButton.setText(slider_list.get(current_slider_position).getButtonText());
                CommonUtilities._Log(CommonUtilities.logs.e, "B2cDash", "" + slider_list.size());
                sliderDescription.setVisibility(View.VISIBLE);
                sliderButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // End of the out phase. The views stay GONE until the in animation's start callback
            // fills them with the next item.
            if (!isInnerAnimation) {
                sliderDescription.setVisibility(View.GONE);
                sliderButton.setVisibility(View.GONE);
                // The in animation matches the direction of the out animation that onClick chose:
                // a left click slides out and back in right to left.
                if (isLeftButton) {
                    sliderDescription.startAnimation(animRightToLeftIn);
                    sliderButton.startAnimation(animRightToLeftIn);
                } else {
                    sliderDescription.startAnimation(animLeftToRightIn);
                    sliderButton.startAnimation(animLeftToRightIn);

                }
                isInnerAnimation = true;
            } else {
                // End of the in phase. The flag goes back to false, so the next click's out
                // animation is again treated as the first phase.
                isInnerAnimation = false;
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };
    /**
     * Root of the inflated layout, kept as a field by onCreateView.
     */
    View v;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        DisplayMetrics dm = getResources().getDisplayMetrics();
        x = dm.xdpi;
        y = dm.ydpi;
        v = inflater.inflate(R.layout.b2c_homepage, container, false);
        root = (RelativeLayout) v.findViewById(R.id.container);
        // Glide decodes the bundled background asynchronously, and the target applies it to the
        // root container once ready. setBackground needs API 16 (JELLY_BEAN), so older devices use
        // the deprecated setBackgroundDrawable.
        Glide.with(context).load(R.drawable.bg).into(new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    root.setBackground(resource);
                } else {
                    root.setBackgroundDrawable((resource));
                }
            }
        });
        about_k12 = (TextView) v.findViewById(R.id.about_k12);
        my_ta_accnt = (TextView) v.findViewById(R.id.sas_account);
        my_k12_accnt = (TextView) v.findViewById(R.id.tcy_k12_account);
        join_tseries = (TextView) v.findViewById(R.id.join_tseries);
        notification_list = new ArrayList<>();
        CommonUtilities.setTypeface(getActivity(), about_k12, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(getActivity(), my_k12_accnt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(getActivity(), my_ta_accnt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(getActivity(), join_tseries, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        // Hidden until initSlider receives at least one item.
        slider = (RelativeLayout) v.findViewById(R.id.slider);
        slider.setVisibility(View.GONE);
        {
            // When online, queues BackgroundUploading work through its enqueueWork helper.
            // Offline, nothing is queued at this point.
            if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                Intent mServiceIntent = new Intent(getActivity(), BackgroundUploading.class);
                BackgroundUploading.enqueueWork(getActivity(), mServiceIntent);
            }
            upload_test = (TextView) v.findViewById(R.id.upload_test);
            download_test = (TextView) v.findViewById(R.id.download_test);
            my_uploads = (TextView) v.findViewById(R.id.my_uploads);
            upload_test.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getActivity(), SubjectiveTestDirectUploadStartScreen.class));
                }
            });
            download_test.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getActivity(), MyDownloadedTests.class));
                }
            });
            my_uploads.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getActivity(), MyUploadsActivity.class));
                }
            });

            dbhelper = CommonUtilities.getDBObject(getActivity());
            String phoneno = SharedPrefManager.getPrefVal(getActivity(), "common_phone");
            // A missing class (k12_std equal to 0) takes precedence: ClassSelectorNew is started
            // with request code 1, which onActivityResult handles. The phone prompt is checked
            // only once a class is stored, and it appears for an empty number or "0". "Later" just
            // closes the dialog.
            if (SharedPrefManager.getIntPrefVal(getActivity(), "k12_std") == 0) {
                startActivityForResult(new Intent(getActivity(), ClassSelectorNew.class), 1);
            } else if (phoneno.isEmpty() || phoneno.equalsIgnoreCase("0")) {
                new AlertDialog.Builder(getActivity()).setMessage("To proceed enter mobile number").setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        startActivity(new Intent(getActivity(), MyProfile.class));
                    }
                }).setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).setIcon(R.drawable.alert9).show();
            }
            // These four tiles go to this fragment's onClick, which switches on the view id.
            about_k12.setOnClickListener(this);
            my_ta_accnt.setOnClickListener(this);
            my_k12_accnt.setOnClickListener(this);
            join_tseries.setOnClickListener(this);
            // Fills class_table only when it is empty. The second condition holds whenever the
            // first does, so the four names are inserted only into an empty table.
            if (dbhelper.getFullCount("class_table", null) == 0 && dbhelper.getFullCount("class_table", null) < 5) {
                for (int i = 0; i < class_name.length; i++) {
                    dbhelper.insertClassReco(class_name[i]);
                }
            }
            // Fills subject_table when it is empty, inserting the six id and name pairs from the
            // parallel arrays.
            if (dbhelper.getFullCount("subject_table", null) == 0 && dbhelper.getFullCount("subject_table", null) < 6) {
                for (int i = 0; i < subject_name.length; i++) {
                    dbhelper.insertSubjectReco(subject_id[i], subject_name[i]);
                }
            }
            // Fills class_sub_table when it is empty, with twelve class id and subject id pairs.
            // Reading them through class_id and subject_id above, IX and X get Math and Science,
            // while XI and XII get Math, Physics, Chemistry and Biology.
            if (dbhelper.getFullCount("class_sub_table", null) == 0 && dbhelper.getFullCount("class_sub_table", null) < 13) {
                dbhelper.insertClassSubReco("1", "1");
                dbhelper.insertClassSubReco("1", "2");
                dbhelper.insertClassSubReco("2", "1");
                dbhelper.insertClassSubReco("2", "2");
                dbhelper.insertClassSubReco("3", "1");
                dbhelper.insertClassSubReco("3", "30");
                dbhelper.insertClassSubReco("3", "29");
                dbhelper.insertClassSubReco("3", "28");
                dbhelper.insertClassSubReco("4", "1");
                dbhelper.insertClassSubReco("4", "30");
                dbhelper.insertClassSubReco("4", "29");
                dbhelper.insertClassSubReco("4", "28");
            }
            // The slider views and the animations that move them. Each animation gets
            // animationListener, so clicks in either direction run the two-phase swap.
            sliderDescription = (TextView) v.findViewById(R.id.slider_description);
            sliderButton = (Button) v.findViewById(R.id.slider_btn);
            leftSlideBtn = (ImageButton) v.findViewById(R.id.left_scroll_btn);
            rightSlideBtn = (ImageButton) v.findViewById(R.id.right_scroll_btn);
            animLeftToRightOut = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left_to_right_out);
            animLeftToRightIn = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left_to_right_in);
            animRightToLeftOut = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_right_to_left_out);
            animRightToLeftIn = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_right_to_left_in);
            // Created here so that onClick and getWebResponse see an empty list, not null, before
            // the first dashboard reply arrives.
            slider_list = new ArrayList<>();
            animLeftToRightOut.setAnimationListener(animationListener);
            animRightToLeftOut.setAnimationListener(animationListener);
            animLeftToRightIn.setAnimationListener(animationListener);
            animRightToLeftIn.setAnimationListener(animationListener);
            CommonUtilities._Log(CommonUtilities.logs.e, "Dashboard", "user_id" + SharedPrefManager.getPrefVal(getActivity(), "k12_linked_id"));
        }
        return v;
    }

    /**
     * Builds a class picker dialog. Each of its six buttons goes through
     * classDialogButtonClickListener to set selected_class and stream_id, and Save posts
     * update_class with the current choice.
     */
    private void classDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.alert_class_dialog, null);
        TextView class_txt = (TextView) dialogView.findViewById(R.id.class_txt);
        RadioGroup rb = (RadioGroup) dialogView.findViewById(R.id.radio_class);
        class_ix = (Button) dialogView.findViewById(R.id.class_ix_btn);
        class_x = (Button) dialogView.findViewById(R.id.class_x_btn);
        class_xi_pcm = (Button) dialogView.findViewById(R.id.class_xi_pcm_btn);
        class_xii_pcm = (Button) dialogView.findViewById(R.id.class_xii_pcm_btn);
        class_xi_pcb = (Button) dialogView.findViewById(R.id.class_xi_pcb_btn);
        class_xii_pcb = (Button) dialogView.findViewById(R.id.class_xii_pcb_btn);

        class_ix.setTypeface(CommonUtilities.getTypeface(getActivity(), CommonUtilities.TYPE_FACE.BEBAS));
        class_x.setTypeface(CommonUtilities.getTypeface(getActivity(), CommonUtilities.TYPE_FACE.BEBAS));
        class_xi_pcm.setTypeface(CommonUtilities.getTypeface(getActivity(), CommonUtilities.TYPE_FACE.BEBAS));
        class_xii_pcm.setTypeface(CommonUtilities.getTypeface(getActivity(), CommonUtilities.TYPE_FACE.BEBAS));
        class_xi_pcb.setTypeface(CommonUtilities.getTypeface(getActivity(), CommonUtilities.TYPE_FACE.BEBAS));
        class_xii_pcb.setTypeface(CommonUtilities.getTypeface(getActivity(), CommonUtilities.TYPE_FACE.BEBAS));

        class_ix.setOnClickListener(classDialogButtonClickListener);
        class_x.setOnClickListener(classDialogButtonClickListener);
        class_xi_pcm.setOnClickListener(classDialogButtonClickListener);
        class_xii_pcm.setOnClickListener(classDialogButtonClickListener);
        class_xi_pcb.setOnClickListener(classDialogButtonClickListener);
        class_xii_pcb.setOnClickListener(classDialogButtonClickListener);
        LinearLayout save = (LinearLayout) dialogView.findViewById(R.id.btn_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0 means no class button has been pressed yet. A toast is shown and the dialog
                // stays open.
                if (selected_class == 0) {
                    CommonUtilities.showToast(getActivity(), "Choose your class");
                } else {
                    FormBody.Builder body = new FormBody.Builder();
                    body.add("action", "update_class");
                    body.add("user_id", SharedPrefManager.getPrefVal(getActivity(), "user_id"));
                    body.add("class_id", "" + selected_class);
                    body.add("stream_id", "" + stream_id);
                    body.add("regId", SharedPrefManager.getPrefVal(getActivity(), "regid"));
                    // The request is sent only when online; in that case the dialog is dismissed
                    // first and the keyboard hidden. Offline, a toast is shown and the dialog
                    // stays up so the user can retry. The reply arrives in getWebResponse under
                    // UPDATE_CLASS.
                    if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                        dialog.dismiss();
                        CommonUtilities.hideKeyboard(getActivity());
                        CallAddr updateClass = new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getContext()) + "/app/sas_wts_Services/k12_app_services_20.php", body, CommonUtilities.SERVICE_TYPE.UPDATE_CLASS, B2CDashboard.this);
                        CommonUtilities.showLoading(getActivity(), updateClass, "Please wait...", false, false);
                        updateClass.execute();
                    } else {
                        CommonUtilities.showToast(getActivity(), "Please check your internet connection.");
                    }

                }
            }
        });
        builder.setView(dialogView);
        // With no cancel, the dialog closes only when Save sends the request.
        builder.setCancelable(false);
        dialog = builder.create();
        dialog.show();
    }

    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE serviceType) {
        CommonUtilities.hideLoading();
            switch (serviceType) {
            case GET_DASHBOARD_SERVICE:
                if (CommonUtilities.checkSuccess(response)) {
                    try {
                        // Stale items and the visible slider are cleared before parsing. If the
                        // reply leads to the feedback or banner branch, the slider stays hidden
                        // until a later refresh.
                        slider_list.clear();
                        slider.setVisibility(View.GONE);
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("feedback")) {
                            JSONArray feedback = jsonObject.getJSONArray("feedback");
                            // Only the first feedback entry is used. It is wrapped as a
                            // user_rating item and passed to UserRating. The return skips both the
                            // banner and the slider, so the slider stays hidden while feedback is
                            // pending.
                            if (feedback.length() > 0) {
                                DashboardServiceHandler dashboardServiceHandler = new DashboardServiceHandler();
                                JSONObject jObj = feedback.getJSONObject(0);
                                if (jObj.has("test_name")) {
                                    dashboardServiceHandler.setTest_name(jObj.getString("test_name"));
                                }
                                if (jObj.has("test_id")) {
                                    dashboardServiceHandler.setTest_id(jObj.getString("test_id"));
                                }
                                dashboardServiceHandler.setAction("user_rating");
                                dashboardServiceHandler.setTitle("we need your feedback");
                                dashboardServiceHandler.setButtonText("feedback");
                                try {
                                    Intent intent = new Intent(getActivity(), UserRating.class);
                                    intent.putExtra("data", dashboardServiceHandler);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    CommonUtilities._Log(CommonUtilities.logs.e, "Error", Log.getStackTraceString(e));
                                }
                                return;
                            }
                        }
                        if (jsonObject.has("banner_arr")) {
                            JSONArray banner_arr = jsonObject.getJSONArray("banner_arr");
                            // Only the first banner is read. Any key that is missing keeps its
                            // default of "" or 0 in the Bundle handed to the host.
                            if (banner_arr.length() > 0) {
                                JSONObject jBanner = banner_arr.getJSONObject(0);
                                String imagePath = "";
                                String link = "";
                                String test_type = "";
                                String selected_package = "";
                                String product_id = "";
                                String order_id = "";
                                int dashboard_service_type = 0;
                                if (jBanner.has("banner_image")) {
                                    imagePath = jBanner.getString("banner_image");
                                }
                                if (jBanner.has("banner_link")) {
                                    link = jBanner.getString("banner_link");
                                }
                                if (jBanner.has("service_type")) {
                                    dashboard_service_type = jBanner.getInt("service_type");
                                }
                                if (jBanner.has("selected_package"))
                                    selected_package = jBanner.getString("selected_package");
                                if (jBanner.has("product_id")) {
                                    product_id = jBanner.getString("product_id");
                                }
                                if (jBanner.has("order_id")) {
                                    order_id = jBanner.getString("order_id");
                                }
                                if (jBanner.has("test_type")) {
                                    test_type = jBanner.getString("test_type");
                                }
                                Bundle imagedata = new Bundle();
                                imagedata.putString("imagepath", imagePath);
                                imagedata.putString("link", link);
                                imagedata.putInt("dashboard_service_type", dashboard_service_type);
                                imagedata.putString("selected_package", selected_package);
                                imagedata.putString("product_id", product_id);
                                imagedata.putString("order_id", order_id);
                                imagedata.putString("test_type", test_type);
                                // The banner is shown only when there is an image path and the
                                // host activity is a B2CHomepage. The return below still skips the
                                // slider in every case where a banner entry exists.
                                if (!imagePath.isEmpty() && getActivity() != null) {
                                    if (getActivity() instanceof B2CHomepage) {
                                        ((B2CHomepage) getActivity()).showBanner(imagedata);
                                        CommonUtilities._Log(CommonUtilities.logs.e, "Banner", "Called");
                                    }
                                }
                                return;
                            }
                        }
                        // Each slider entry becomes a landing_page item whose url opens in WebLink
                        // when its button is pressed. A missing title, Btn_text or url key leaves
                        // that field unset.
                        if (jsonObject.has("slider")) {
                            JSONArray slider_arr = jsonObject.getJSONArray("slider");
                            for (int i = 0; i < slider_arr.length(); i++) {
                                DashboardServiceHandler dashboardServiceHandler = new DashboardServiceHandler();
                                JSONObject jObj = slider_arr.getJSONObject(i);
                                if (jObj.has("title")) {
                                    dashboardServiceHandler.setTitle(jObj.getString("title"));
                                }
                                if (jObj.has("Btn_text")) {
                                    dashboardServiceHandler.setButtonText(jObj.getString("Btn_text"));
                                }
                                if (jObj.has("url")) {
                                    dashboardServiceHandler.setUrl(jObj.getString("url"));
                                }
                                dashboardServiceHandler.setAction("landing_page");
                                slider_list.add(dashboardServiceHandler);
                            }
                        }
                        // Starts the chain checkPaperProceed, checkNotification, initSlider. Each
                        // step appends to this same list, so the order on screen is server items,
                        // then paper-proceed items, then notifications.
                        checkPaperProceed(slider_list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Reply to the add-account flow. success 0 shows the server's message. Otherwise the
            // linked account's fields are stored and sas_count is set to 1, so the sas_account
            // tile then opens TADashboard directly. A missing key throws, and the catch only logs
            // it, after the keys read before it have already been saved.
            case ADD_ACCOUNT:
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (jObj.getInt("success") == 0) {
                        CommonUtilities.showDialog(getActivity(), "", jObj.getString("message"));
                    } else {
                        SharedPrefManager.setIntPrefVal(getActivity(), "sas_count", 1);
                        SharedPrefManager.setPrefVal(getActivity(), "linked_id", jObj.getString("id"));
                        SharedPrefManager.setPrefVal(getActivity(), "sas_linked_id", jObj.getString("id"));
                        SharedPrefManager.setPrefVal(getActivity(), "sas_name", jObj.getString("name"));
                        SharedPrefManager.setPrefVal(getActivity(), "sas_logo", jObj.getString("school_logo"));
                        SharedPrefManager.setPrefVal(getActivity(), "sas_beta_id", jObj.getString("sas_beta_id"));
                        SharedPrefManager.setPrefVal(getActivity(), "sas_school_name", jObj.getString("school_name"));
                        SharedPrefManager.setPrefVal(getActivity(), "sas_std", jObj.getString("class"));
                        SharedPrefManager.setPrefVal(getActivity(), "sas_email_id", jObj.getString("email"));
                        SharedPrefManager.setIntPrefVal(getActivity(), "sas_account_type", jObj.getInt("account_type"));
                        getActivity().startActivity(new Intent(getActivity(), TADashboard.class));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Reply to update_class from either classDialog or onActivityResult. On success the
            // stored k12_std becomes non-zero, so onCreateView stops launching ClassSelectorNew.
            // On failure the server's message is shown. A parse error shows a generic retry toast.
            case UPDATE_CLASS:
                try {
                    JSONObject jObject = new JSONObject(response);
                    if (jObject.getInt("success") == 0) {
                        CommonUtilities.showDialog(getActivity(), "", jObject.getString("message"));
                    } else {
                        SharedPrefManager.setIntPrefVal(getActivity(), "k12_std", selected_class);
                        SharedPrefManager.setIntPrefVal(getActivity(), "stream_id", stream_id);
                        View.OnClickListener onClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                switch (v.getId()) {
                                    case R.id.positive:
                                        SharedPrefManager.setIntPrefVal(getActivity(), "k12_std", selected_class);
                                        SharedPrefManager.setIntPrefVal(getActivity(), "stream_id", stream_id);
                                        Intent i=new Intent(getActivity(), MyWallet.class);
                                        startActivity(i);
                                }
                            }
                        };
                    }
                } catch (Exception e) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "Update Class", Log.getStackTraceString(e));
                    CommonUtilities.showToast(getActivity(), "Something went wrong. Please try again.");
                }

        }
    }

    /**
     * Appends a paper_proceed item for each test that getYetToPaperProceedList returns for the
     * current k12_linked_id and that checkAllSheetsUploaded reports as fully uploaded. Errors are
     * logged and the cursor is closed in finally. The export and checkNotification then run
     * whether or not the query succeeded.
     */
    private void checkPaperProceed(List<DashboardServiceHandler> list) {
        if (dbhelper == null)
            dbhelper = CommonUtilities.getDBObject(getActivity());
        Cursor c = null;
        try {
            c = dbhelper.getYetToPaperProceedList(SharedPrefManager.getPrefVal(getActivity(), "k12_linked_id"));
            // moveToFirst returns false on an empty cursor, so no rows means no items.
            if (c.moveToFirst()) {
                do {
                    String test_id = c.getString(0);
                    if (dbhelper.checkAllSheetsUploaded(test_id, SharedPrefManager.getPrefVal(getActivity(), "k12_linked_id"))) {
                        DashboardServiceHandler dashboardServiceHandler = new DashboardServiceHandler();
                        dashboardServiceHandler.setAction("paper_proceed");
                        dashboardServiceHandler.setTitle("Its time to proceed your paper");
                        dashboardServiceHandler.setButtonText("proceed");
                        dashboardServiceHandler.setIsPaperProceed(true);
                        // The test id comes from column 0. onClick later passes it through
                        // Integer.valueOf, so it has to be numeric.
                        dashboardServiceHandler.setTest_id(c.getString(0));
                        list.add(dashboardServiceHandler);
                    }
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Check Paper Proceed", Log.getStackTraceString(e));
        } finally {
            if (c != null)
                c.close();
        }
        // The database export runs on every dashboard refresh that reaches this point.
        CommonUtilities.exportDB(getActivity());
        CommonUtilities._Log(CommonUtilities.logs.e, "Exported", "exported data");
        checkNotification(list);
    }

    /**
     * The column positions 0 to 16 must match the Notifications table's column order (AppData),
     * which getSilentNotifications returns; 13, the silent flag, is not read.
     * Every bean is also kept in notification_list so the slider button can find it again by id.
     */
    private void checkNotification(List<DashboardServiceHandler> list) {
        Cursor c = null;
        try {
            if (dbhelper == null)
                dbhelper = CommonUtilities.getDBObject(getActivity());
            // One slider item is built per row, carrying only the title, button text, the
            // notification flag and the id. The full bean goes into notification_list.
            c = dbhelper.getSilentNotifications();
            if (c.moveToFirst()) {
                do {
                    DashboardServiceHandler dashboardServiceHandler = new DashboardServiceHandler();
                    NotificationBean bean = new NotificationBean();
                    bean.setId(c.getInt(0));
                    bean.setTitle(c.getString(1));
                    bean.setMessage(c.getString(2));
                    // The stored date is converted by getRequiredDate before it goes on the bean.
                    bean.setDate(CommonUtilities.getRequiredDate(c.getString(3)));
                    bean.setType(c.getInt(4));
                    bean.setStatus(c.getInt(5));
                    bean.setNotification_url(c.getString(6));
                    bean.setUser_id(c.getString(7));
                    bean.setClass_name(c.getString(8));
                    bean.setClass_id(c.getString(9));
                    bean.setSelected_package(c.getString(10));
                    bean.setProduct_id(c.getString(11));
                    bean.setOrder_id(c.getString(12));
                    bean.setButton_text(c.getString(14));
                    bean.setData(c.getString(15));
                    bean.setTest_type(c.getString(16));
                    dashboardServiceHandler.setTitle(bean.getTitle());
                    dashboardServiceHandler.setButtonText(bean.getButton_text());
                    dashboardServiceHandler.setNotification(true);
                    dashboardServiceHandler.setNotification_id(bean.getId());
                    notification_list.add(bean);
                    list.add(dashboardServiceHandler);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Check Notification", Log.getStackTraceString(e));
        } finally {
            if (c != null)
                c.close();
            // initSlider runs from finally, so the items gathered so far are still shown even when
            // reading a row throws.
            initSlider(list);
        }
    }

    private void initSlider(List<DashboardServiceHandler> list) {
        // With at least one item the slider shows the first one and its arrows and button are
        // wired. With an empty list it stays hidden and those controls do nothing.
        if (!list.isEmpty()) {
            leftSlideBtn.setOnClickListener(this);
            rightSlideBtn.setOnClickListener(this);
            sliderButton.setOnClickListener(this);
            // Resets the index so that it matches the first item, which is the one shown next.
            current_slider_position = 0;
            sliderDescription.setText(list.get(0).getTitle());
            sliderButton.setText(list.get(0).getButtonText());
            slider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // isLeftButton is set before the animation starts because both phases of the listener
            // read it.
            case R.id.left_scroll_btn:
                CommonUtilities._Log(CommonUtilities.logs.e, "Left Button", "clicked");
                isLeftButton = true;
                sliderDescription.startAnimation(animRightToLeftOut);
                sliderButton.startAnimation(animRightToLeftOut);
                break;
            case R.id.right_scroll_btn:
                CommonUtilities._Log(CommonUtilities.logs.e, "Right Button", "clicked");
                isLeftButton = false;
                sliderDescription.startAnimation(animLeftToRightOut);
                sliderButton.startAnimation(animLeftToRightOut);
                break;
            case R.id.slider_btn:
                // The item comes from slider_list, which initSlider displayed, so
                // current_slider_position indexes the same items the user sees.
                final DashboardServiceHandler dashboardServiceHandler = slider_list.get(current_slider_position);
                if (dashboardServiceHandler.isNotification()) {
                    NotificationBean resBean = new NotificationBean();
                    // Linear search through notification_list for the item's notification id; the
                    // last match wins. startNotification is called only when the chosen bean's id
                    // is above 0.
                    for (NotificationBean bean : notification_list) {
                        if (bean.getId() == dashboardServiceHandler.getNotification_id()) {
                            resBean = bean;
                        }
                    }
                    if (resBean.getId() > 0)
                        startNotification(resBean);
                } else if (dashboardServiceHandler.isPaperProceed()) {
                    Intent intent = new Intent(getActivity(), TestPhasesTabs.class);
                    intent.putExtra("test_name", dashboardServiceHandler.getTest_name());
                    // Integer.valueOf throws NumberFormatException for a non-numeric test id, and
                    // nothing in this method catches it.
                    intent.putExtra("test_id", Integer.valueOf(dashboardServiceHandler.getTest_id()));
                    // The remaining extras are fixed values for the Downloaded phase: lot "0", an
                    // empty topic name, topic id 1 and a question count of 2.
                    intent.putExtra("lot_id", "0");
                    intent.putExtra("phase", "Downloaded");
                    intent.putExtra("topic_name", "");
                    intent.putExtra("topic_id", 1L);
                    intent.putExtra("que_count", 2);
                    getActivity().startActivity(intent);
                } else if ("landing_page".equals(dashboardServiceHandler.getAction())) {
                    startActivity(new Intent(getActivity(), WebLink.class).putExtra("link", dashboardServiceHandler.getUrl()));
                }
                break;
            case R.id.sas_account:
                // A sas_count of 0 means no linked account is stored, so the add-account dialog is
                // opened with this fragment passed in; its ADD_ACCOUNT branch stores the account
                // and sets the count to 1. Otherwise TADashboard opens directly.
                if (SharedPrefManager.getIntPrefVal(getActivity(), "sas_count") == 0) {
                    CommonUtilities.add_acount(getActivity(), "Add Account", this, 1);
                } else {
                    startActivity(new Intent(getActivity(), TADashboard.class));
                }
                break;
            case R.id.about_k12:
                startActivity(new Intent(getActivity(), MyReports.class));
                break;
            case R.id.join_tseries:
                // MyTrainerNew receives empty chapter, subject and status extras.
                Intent mt = new Intent(getActivity(), MyTrainerNew.class);
                mt.putExtra("chap_id", "");
                mt.putExtra("sub_id", "");
                mt.putExtra("status", "");
                startActivity(mt);
                break;
            case R.id.tcy_k12_account:
                startActivity(new Intent(getActivity(), MyWalletNew.class));
                break;
            default:
                break;
        }
    }

    /**
     * Turns a stored notification into a screen launch by its type. Types 1 to 3 open
     * Notifications for the dashboard. 4 opens my_packs. 5 passes class name and id. 6 copies
     * seven fields out of the bean's JSON data. 7 opens WebLink with the stored url. 8 passes
     * package, product and test type. Any other type returns without launching.
     */
    private void startNotification(NotificationBean bean) {
        int button_action = bean.getType();
        String title = getString(R.string.app_name);
        try {
            JSONObject jData = new JSONObject();
            // jData starts as an empty object, so types 1 to 4 pass "{}" as
            // extras_for_notification.
            switch (button_action) {
                case 1:
                    notificationIntent = new Intent(getActivity(), Notifications.class);
                    notificationIntent.putExtra("action_screen", "dashboard");
                    break;
                case 2:
                    notificationIntent = new Intent(getActivity(), Notifications.class);
                    notificationIntent.putExtra("action_screen", "dashboard");
                    break;
                case 3:
                    notificationIntent = new Intent(getActivity(), Notifications.class);
                    notificationIntent.putExtra("action_screen", "dashboard");
                    break;
                case 4:
                    notificationIntent = new Intent(getActivity(), Notifications.class);
                    notificationIntent.putExtra("action_screen", "my_packs");
                    break;
                case 5:
                    notificationIntent = new Intent(getActivity(), Notifications.class);
                    notificationIntent.putExtra("action_screen", "class_package_select");
                    // For example, a bean with class name "X" and class id "2" produces
                    // {"Class_name":"X","Class_Id":"2"}.
                    jData = new JSONObject();
                    jData.put("Class_name", bean.getClass_name());
                    jData.put("Class_Id", bean.getClass_id());
                    break;
                case 6:
                    notificationIntent = new Intent(getActivity(), Notifications.class);
                    notificationIntent.putExtra("action_screen", "test_phases");
                    // bean.getData() must be a JSON object holding all seven keys. A missing key
                    // or bad JSON throws here, the catch logs it, and nothing is launched.
                    jData = new JSONObject(bean.getData());
                    JSONObject jObj = new JSONObject();
                    jObj.put("phase", jData.getString("phase"));
                    jObj.put("test_name", jData.getString("test_name"));
                    jObj.put("test_id", jData.getString("test_id"));
                    jObj.put("que_count", jData.getString("que_count"));
                    jObj.put("lot_id", jData.getString("lot_id"));
                    jObj.put("topic_name", jData.getString("topic_name"));
                    jObj.put("topic_id", jData.getString("topic_id"));
                    jData = jObj;
                    break;
                case 7:
                    notificationIntent = new Intent(getActivity(), WebLink.class);
                    notificationIntent.putExtra("action_screen", "weblink");
                    jData = new JSONObject();
                    // The header is sent as the literal text "null", and the link as the bean's
                    // stored url.
                    jData.put("header_txt", "null");
                    jData.put("link", bean.getNotification_url());
                    break;
                case 8:
                    notificationIntent = new Intent(getActivity(), Notifications.class);
                    notificationIntent.putExtra("action_screen", "pack_test_list");
                    jData = new JSONObject();
                    jData.put("selected_package", bean.getSelected_package());
                    jData.put("product_id", bean.getProduct_id());
                    jData.put("test_type", bean.getTest_type());
                    break;
                default:
                    return;
            }
            // Extras common to every type are added once the target is chosen: the type number,
            // the app name as title, the bean's message and the serialized JSON.
            String jsonData = jData.toString();
            notificationIntent.putExtra("type", button_action);
            notificationIntent.putExtra("title", title);
            notificationIntent.putExtra("message", bean.getMessage());
            // FLAG_ACTIVITY_CLEAR_TOP makes an existing instance of the target activity in the
            // task come to the front, and the activities above it are finished.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notificationIntent.putExtra("extras_for_notification", jsonData);
            startActivity(notificationIntent);
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Error", Log.getStackTraceString(e));
        }
    }

    /**
     * Puts all six class buttons back to the default background and black text so that only the
     * newly pressed one is highlighted. The buttons must already be assigned by classDialog.
     */
    public void resetClassDialogControlsUI() {
        class_ix.setBackgroundResource(R.drawable.btn_select_class);
        class_x.setBackgroundResource(R.drawable.btn_select_class);
        class_xi_pcb.setBackgroundResource(R.drawable.btn_select_class);
        class_xii_pcb.setBackgroundResource(R.drawable.btn_select_class);
        class_xi_pcm.setBackgroundResource(R.drawable.btn_select_class);
        class_xii_pcm.setBackgroundResource(R.drawable.btn_select_class);
        class_x.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
        class_ix.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
        class_xi_pcb.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
        class_xii_pcb.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
        class_xi_pcm.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
        class_xii_pcm.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
    }

    /**
     * Resets all the buttons, then records and highlights the one pressed. The mapping from button
     * to class and stream is: IX 1/0, X 2/0, XI PCB 3/2, XII PCB 4/2, XI PCM 3/1, XII PCM 4/1.
     */
    View.OnClickListener classDialogButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            resetClassDialogControlsUI();
            if (v.getId() == class_ix.getId()) {
                selected_class = 1;
                stream_id = 0;
                class_ix.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.orange_view));
                class_ix.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            } else if (v.getId() == class_x.getId()) {
                selected_class = 2;
                stream_id = 0;
                class_x.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.skyblue_view));
                class_x.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            } else if (v.getId() == class_xi_pcb.getId()) {
                selected_class = 3;
                stream_id = 2;
                class_xi_pcb.setBackgroundColor(ContextCompat.getColor(context, R.color.red_view));
                class_xi_pcb.setTextColor(ContextCompat.getColor(context, R.color.white));
            } else if (v.getId() == class_xii_pcb.getId()) {
                selected_class = 4;
                stream_id = 2;
                class_xii_pcb.setBackgroundColor(ContextCompat.getColor(context, R.color.purple_view));
                class_xii_pcb.setTextColor(ContextCompat.getColor(context, R.color.white));
            } else if (v.getId() == class_xi_pcm.getId()) {
                selected_class = 3;
                stream_id = 1;
                class_xi_pcm.setBackgroundColor(ContextCompat.getColor(context, R.color.yellow_view));
                class_xi_pcm.setTextColor(ContextCompat.getColor(context, R.color.white));
            } else if (v.getId() == class_xii_pcm.getId()) {
                selected_class = 4;
                stream_id = 1;
                class_xii_pcm.setBackgroundColor(ContextCompat.getColor(context, R.color.green_view));
                class_xii_pcm.setTextColor(ContextCompat.getColor(context, R.color.white));
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        CommonUtilities.hideKeyboard(getActivity());
        // Passes "Feedback", the one key for which executeQuery builds a request.
        executeQuery("Feedback");
        CommonUtilities._Log(CommonUtilities.logs.e, "GCM ID", SharedPrefManager.getPrefVal(getActivity(), "regid"));
    }

    /**
     * For "Feedback", rebuilds the dashboard_services form for the current k12_linked_id and a new
     * CallAddr pointing at the services endpoint. When online, it shows a loader and executes the
     * request. Offline, nothing is sent and the slider keeps whatever it last showed.
     */
    private void executeQuery(String result) {
        if (result.equalsIgnoreCase("Feedback")) {

            body = new FormBody.Builder()
                    .add("action", "dashboard_services")
                    .add("user_id", SharedPrefManager.getPrefVal(getActivity(), "k12_linked_id"));
            URL = CommonUtilities.getDomainOneUrl(getContext())+"/app/sas_wts_Services/k12_app_services_20.php";
            Task = new CallAddr(getActivity(), URL, body, CommonUtilities.SERVICE_TYPE.GET_DASHBOARD_SERVICE, this);
        }
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            CommonUtilities.showLoading(getContext(), Task, "Loading...", false, false);
            Task.execute();
        }
    }

    /**
     * Builds a four-step showcase over the Test Packs, revision, reports and upload tiles. It
     * marks the overlay as shown and disables the main tiles. dismissed() clears the flag and
     * sequenceEnded() enables the tiles again.
     */
    public void ShowHelp() {
        if (isOverlayShown) {
            return;
        }
        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(500); // half second between each showcase view
        config.setMaskColor(Color.BLACK);
        sequence = new MaterialShowcaseSequence(getActivity());
        sequence.setSequenceEndListener(this);
        sequence.setConfig(config);
        MaterialShowcaseView myprofile = new MaterialShowcaseView.Builder(getActivity())
                .setTarget(my_k12_accnt)
                .setContentText("Test Packs")
                .setDelay(500)
                .setDismissOnTouch(true)
                .build();
        sequence.addSequenceItem(myprofile);
        myprofile.setCommunicationManager(this);
        MaterialShowcaseView myprofile2 = new MaterialShowcaseView.Builder(getActivity())
                .setTarget(join_tseries)
                .setContentText("Topics Suggested for Revision")
                .setDelay(500)
                .setDismissOnTouch(true)
                .build();
        sequence.addSequenceItem(myprofile2);
        myprofile2.setCommunicationManager(this);
        MaterialShowcaseView myprofile3 = new MaterialShowcaseView.Builder(getActivity())
                .setTarget(about_k12)
                .setContentText("All Your Test Reports")
                .setDelay(500)
                .setDismissOnTouch(true)
                .build();
        sequence.addSequenceItem(myprofile3);
        myprofile3.setCommunicationManager(this);
        MaterialShowcaseView myprofile4 = new MaterialShowcaseView.Builder(getActivity())
                .setTarget(upload_test)
                .setContentText("Upload using Test Code")
                .setDelay(500)
                .setDismissOnTouch(true)
                .build();
        sequence.addSequenceItem(myprofile4);
        myprofile4.setCommunicationManager(this);
        sequence.start();
        isOverlayShown = true;
        disableControls();
    }

    @Override
    public void closeClicked() {
        sequence.setIscontinue(false);
    }

    @Override
    public void dismissed() {
        isOverlayShown = false;
    }

    @Override
    public void sequenceEnded() {
        enableControls();
    }

    /**
     * Toggles the same controls as disableControls: the four account and report tiles plus the
     * host's menu icon and help button when the host is a B2CHomepage. The upload and download
     * tiles are not touched.
     */
    public void enableControls() {
        about_k12.setClickable(true);
        my_ta_accnt.setClickable(true);
        my_k12_accnt.setClickable(true);
        join_tseries.setClickable(true);
        if (getActivity() instanceof B2CHomepage) {
            ((B2CHomepage) getActivity()).rt_icon_menu.setClickable(true);
            ((B2CHomepage) getActivity()).help.setClickable(true);
        }
    }

    public void disableControls() {
        about_k12.setClickable(false);
        my_ta_accnt.setClickable(false);
        my_k12_accnt.setClickable(false);
        join_tseries.setClickable(false);
        if (getActivity() instanceof B2CHomepage) {
            ((B2CHomepage) getActivity()).rt_icon_menu.setClickable(false);
            ((B2CHomepage) getActivity()).help.setClickable(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            selected_class = Integer.parseInt(data.getStringExtra("class_id"));
            stream_id = Integer.parseInt(data.getStringExtra("stream_id"));
            if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                FormBody.Builder body = new FormBody.Builder();
                body.add("action", "update_class");
                body.add("user_id", SharedPrefManager.getPrefVal(getActivity(), "user_id"));
                body.add("class_id", "" + data.getStringExtra("class_id"));
                body.add("stream_id", "" + data.getStringExtra("stream_id"));
                body.add("regId", SharedPrefManager.getPrefVal(getActivity(), "regid"));
                CallAddr updateClass = new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getContext()) + "/app/sas_wts_Services/k12_app_services_20.php", body, CommonUtilities.SERVICE_TYPE.UPDATE_CLASS, B2CDashboard.this);
                CommonUtilities.showLoading(getActivity(), updateClass, "Please wait...", false, false);
                updateClass.execute();
            } else {
                CommonUtilities.showToast(getActivity(), "Please check your internet connection.");
            }
        }
    }


}
