/*
 * Shows the tests of one chosen topic as a tabbed list fetched from a web service, and offers a
 * combined report that can be opened in a web view or emailed. onResume asks for the storage
 * permissions once where they are needed, then calls getPackTest, which posts the user, topic,
 * order and class ids read from SharedPrefManager. getWebResponse handles the TEST_LIST reply: it
 * fills tab_txt, jarraylist and topHeader, then calls setlist(0) to turn the first tab's JSON into
 * PackageTestListHandler rows for TestListAdapter. The combined-report button depends on
 * combined_link and tag_id from that same reply, so it stays hidden until a list has loaded.
 * Offline and failure states go through toggleErrorLayout, whose retry button calls getPackTest
 * again.
 */
package com.TalviMex.android.TCY_K12.classes;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.Customviews.CustomTextviews;
import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.adapters.TestListAdapter;
import com.TalviMex.android.TCY_K12.listeners.HidingScrollListener;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.model.PackageTestListHandler;
import com.TalviMex.android.TCY_K12.model.TestListHeaderModel;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.Constants;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings({"CanBeFinal", "SpellCheckingInspection", "DefaultLocale", "unused"})
public class TestList extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult {

    // combined_link is replaced by each successful TEST_LIST reply. An empty value makes the
    // combined-report button show a hint instead of the report dialog. updated_email keeps the
    // address last submitted from the email dialog.
    String updated_email, combined_link;
    // pack_test carries the list request. service carries the request sent from the edit-email
    // dialog. The OK button of the confirmation dialog uses its own local CallAddr instead.
    CallAddr pack_test, service;
    JSONArray test_type_arr;
    // Report id from the last TEST_LIST reply, sent as tag_id with both kinds of combine_report
    // request.
    Long tag_id;

    Button buy_now, btn_action;
    private ImageView help_screen;
    TextView my_credits, error;
    AlertDialog email_alert, cnfrm_rep_dialog;
    Button combined_report;
    ImageView home;
    View error_layout;
    ImageView error_image;
    TextView error_message;

    TextView text_header;
    Toolbar mToolbar;
    int mToolbarHeight;

    RecyclerView recyclerView;
    TestListAdapter recyclerAdapter;

    // Parallel to tab_txt: entry i holds the test_detail array for the tab labelled
    // tab_txt.get(i). setlist(i) reads from it by that index.
    ArrayList<JSONArray> jarraylist = new ArrayList<>();
    ArrayList<String> tab_txt = new ArrayList<>();
    // Holds a single header model per successful load, and the adapter receives it together with
    // the current rows.
    ArrayList<TestListHeaderModel> topHeader = new ArrayList<>();
    // Rows of the currently selected tab only. setlist clears and rebuilds it each time.
    ArrayList<PackageTestListHandler> model = new ArrayList<>();
    String[] requiredPermission = {
            WRITE_EXTERNAL_STORAGE,
            READ_EXTERNAL_STORAGE,
    };
    // Plain instance field, so it starts false again whenever the activity is recreated, and the
    // permission request can then be shown once more.
    boolean permissionRequested;

    @Override
    protected void onResume() {
        super.onResume();
        // Below Marshmallow, permissions are granted at install, so the list loads straight away.
        // Otherwise the storage permissions are requested once first, and loading waits for the
        // result callback. This runs on every resume, so returning to the screen always refetches
        // the list.
        if (!CommonUtilities.checkGrantResults(this, requiredPermission) && !CommonUtilities.isOSLowerThanMarshmallow() && !permissionRequested) {
            // Set before the request is made. The permission dialog pauses this activity, so
            // onResume runs again when the dialog closes, and without this flag it would ask a
            // second time.
            permissionRequested = true;
            ActivityCompat.requestPermissions(this, requiredPermission, Constants.PERMISSION_REQUEST_CDE);
        } else {
            getPackTest();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code must match the one used in onResume. If the user denies the request,
        // this callback loads nothing, and the following resume loads the list without asking again.
        if (requestCode == Constants.PERMISSION_REQUEST_CDE) {
            // Checks the permissions array handed back to the callback, not requiredPermission, so
            // the list loads only when everything that was requested was granted.
            if (CommonUtilities.checkGrantResults(this, permissions))
                getPackTest();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_list_fragment);

        error_layout = findViewById(R.id.error_layout);
        // Wired before any network call, because getPackTest may show this layout on its first
        // run.
        initErrorLayout(error_layout);

        combined_report = (Button) findViewById(R.id.combine_report);
        combined_report.setOnClickListener(this);
        // Hidden until a TEST_LIST reply succeeds; getWebResponse makes it visible even when
        // combined_link is empty.
        combined_report.setVisibility(View.GONE);
        CommonUtilities.setTypeface(this, combined_report, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);

        buy_now = (Button) findViewById(R.id.buy_now);
        buy_now.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                startActivity(new Intent(TestList.this,
                        BuyPacksNew.class));
            }
        });

        my_credits = (TextView) findViewById(R.id.my_credits);
        error = (TextView) findViewById(R.id.error);

        initToolbar();
        initRecyclerView();

        // Help overlay is shown only the first time this screen opens
        help_screen = (ImageView) findViewById(R.id.help_screen);
        if (!SharedPrefManager.getBooleanPrefVal(this, "test_list_screen")) {
            // The action bar is hidden so the overlay covers the whole screen; tapping the overlay
            // restores it.
            getSupportActionBar().hide();
            help_screen.setVisibility(View.VISIBLE);
            // The overlay image is loaded at a fixed 640 by 960 size.
            Glide.with(this).load(R.drawable.overlay_test_list)
                    .override(640, 960).into(help_screen);
            // The flag is written as soon as the overlay is shown, not when it is dismissed, so
            // leaving the screen without tapping still counts as seen.
            SharedPrefManager.setBooleanPrefVal(this, "test_list_screen", true);
        }

        // Registered even when the overlay was not shown this time; the image then stays gone and
        // is never tapped.
        help_screen.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                help_screen.setVisibility(View.GONE);
                getSupportActionBar().show();
            }
        });
        CommonUtilities.changeStatusbar(this);
    }

    // s must be the included error layout, since the image, message and retry button are looked up
    // inside it.
    private void initErrorLayout(View s) {
        error_image = (ImageView) s.findViewById(R.id.error_image);
        error_message = (TextView) s.findViewById(R.id.error_message);
        btn_action = (Button) s.findViewById(R.id.btn_action);

        btn_action.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the error layout first, with empty strings meaning no custom content, then
                // reloads. If the device is still offline, getPackTest shows the layout again.
                toggleErrorLayout(CommonUtilities.error_view_states.VIEW_GONE, CommonUtilities.error_mode.NOTHING, "", "", "", TestList.this, null);
                getPackTest();
                CommonUtilities._Log(CommonUtilities.logs.e, "function", "called");
            }
        });
    }

    // Drives the shared error area. Empty image, message or button_text strings mean use the
    // defaults for the chosen mode; a null string throws at isEmpty. VIEW_GONE only hides the
    // layout, and set_layout is ignored. VIEW_SET_ALREADY_SHOW_SNACK leaves the layout alone and
    // shows a snackbar on focus_view. Example: VIEW_VISIBLE with NO_NETWORK_LAYOUT and three empty
    // strings shows the no_internet drawable, the error_no_network text and the error_button_text
    // label.
    private void toggleErrorLayout(CommonUtilities.error_view_states error_view_status, CommonUtilities.error_mode set_layout, String image, String message, String button_text, Context c, View focus_view) {
        // -1 means no local drawable chosen. It is only used when hasImage is false and the mode
        // picked a drawable; NOTHING mode hides the image instead.
        int localImage = -1;
        boolean isSetLayout = true;
        boolean hasImage = !image.isEmpty(), isSetImage = true;
        boolean hasMessage = !message.isEmpty(), isSetMessage = true;
        boolean hasButton = !button_text.isEmpty(), isSetButton = true;

        CommonUtilities._Log(CommonUtilities.logs.e, "Image ", image + " s");
        CommonUtilities._Log(CommonUtilities.logs.e, "hasImage", message + " m");
        CommonUtilities._Log(CommonUtilities.logs.e, "hasImage", button_text + " i");
        switch (error_view_status) {
            case VIEW_GONE:
                error_layout.setVisibility(View.GONE);
                // Only the visibility changes, so the image, message and button keep whatever they
                // last showed.
                isSetLayout = false;
                break;
            case VIEW_VISIBLE:
                error_layout.setVisibility(View.VISIBLE);
                switch (set_layout) {
                    case NO_NETWORK_LAYOUT:
                        CommonUtilities._Log(CommonUtilities.logs.e, "Set", "in no network");
                        CommonUtilities._Log(CommonUtilities.logs.e, "hasImage", hasImage + " ");
                        CommonUtilities._Log(CommonUtilities.logs.e, "hasMessage", hasMessage + " ");
                        if (!hasImage) {
                            localImage = R.drawable.no_internet;
                            CommonUtilities._Log(CommonUtilities.logs.e, "Set", "LocalImage");
                        }
                        if (!hasMessage) {
                            message = c.getString(R.string.error_no_network);
                            CommonUtilities._Log(CommonUtilities.logs.e, "Set", "LocalMessage");
                        }
                        break;
                    case SOMETHING_WENT_WRONG_LAYOUT:
                        CommonUtilities._Log(CommonUtilities.logs.e, "Set", "Something went wrong");
                        if (!hasImage) {
                            localImage = R.drawable.something_went_wrong;
                        }
                        if (!hasMessage) {
                            message = c.getString(R.string.error_something_went_wrong);
                        }
                        break;
                    case NOTHING:
                        // NOTHING mode shows the message alone, with no image and no retry button.
                        isSetImage = false;
                        isSetButton = false;
                        if (!hasMessage) {
                            message = c.getString(R.string.error_something_went_wrong);
                        }
                        break;
                }
                // The default label is filled in for every visible mode, even NOTHING, where the
                // button is then hidden.
                if (!hasButton) {
                    button_text = c.getString(R.string.error_button_text);
                }
                break;
            // No caller in this file uses this state; every call shown passes a null focus_view.
            case VIEW_SET_ALREADY_SHOW_SNACK:
                isSetLayout = false;
                if (!hasMessage) {
                    message = c.getString(R.string.error_something_went_wrong);
                }
                CommonUtilities.ShowSnackBar(focus_view, message, true);
                break;
            default:
                isSetLayout = false;
                break;
        }

        // Only the VIEW_VISIBLE branch leaves isSetLayout true, so the widgets are refilled only
        // when the layout is being shown.
        if (isSetLayout) {
            try {
                CommonUtilities._Log(CommonUtilities.logs.e, "SetLayout", "in");
                if (isSetImage) {
                    error_image.setVisibility(View.VISIBLE);
                    // Glide gets either the caller's image string or the local drawable id, scaled
                    // to 200 by 200.
                    Glide.with(c).load(hasImage ? image : localImage).override(200, 200).into(error_image);
                } else {
                    error_image.setVisibility(View.GONE);
                }
                // Messages that CommonUtilities.isHtml accepts are rendered as HTML; others are
                // shown as plain text.
                error_message.setText(CommonUtilities.isHtml(message) ? Html.fromHtml(message) : message);
                CommonUtilities._Log(CommonUtilities.logs.e, "Set", "e_message " + message);
                if (isSetButton) {
                    btn_action.setVisibility(View.VISIBLE);
                    btn_action.setText(button_text);
                } else {
                    btn_action.setVisibility(View.GONE);
                }
                CommonUtilities._Log(CommonUtilities.logs.e, "Set", "buttonText " + button_text);
            } catch (Exception e) {
                CommonUtilities._Log(CommonUtilities.logs.e, "Error", Log.getStackTraceString(e));
            }
        }
    }

    private void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // The custom action-bar view carries the subject title and a home icon, replacing the
        // standard title, which is switched off below.
        View mCustomView = getLayoutInflater().inflate(R.layout.action_bar, null);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        // The default back arrow is tinted white before it becomes the up indicator.
        upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setCustomView(mCustomView);
        text_header = (TextView) mCustomView.findViewById(R.id.header_txt);
        CommonUtilities.setTypeface(this, text_header, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        // The header shows the subject name saved under selected_subject.
        text_header.setText(SharedPrefManager.getPrefVal(this, "selected_subject"));

        home = (ImageView) mCustomView.findViewById(R.id.home);
        home.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TestList.this,
                        B2CHomepage.class);
                // With CLEAR_TOP, an existing B2CHomepage in the task is brought forward and the
                // activities above it are finished, this one included.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }
        });

        // onClick only reacts to the combine_report id, so taps on the header go through it
        // without effect.
        text_header.setOnClickListener(this);
        CommonUtilities.changeStatusbar(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isDefined = false;
        switch (item.getItemId()) {
            // The tinted up arrow behaves like the back button.
            case android.R.id.home:
                isDefined = true;
                onBackPressed();
                break;
        }
        // Returns true for the up arrow; any other item is passed to the superclass.
        return isDefined || super.onOptionsItemSelected(item);
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Ties the toolbar's vertical offset to scrolling. Example: onMoved(30) shifts the toolbar
        // 30 pixels up, onHide animates it up by its full height, and onShow animates it back to
        // 0.
        recyclerView.addOnScrollListener(new HidingScrollListener(this) {
            @Override
            public void onMoved(int distance) {
                mToolbar.setTranslationY(-distance);
            }

            @Override
            public void onShow() {
                mToolbar.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
            }

            @Override
            public void onHide() {
                mToolbar.animate().translationY(-mToolbar.getHeight()).setInterpolator(new AccelerateInterpolator(2)).start();
            }
        });
    }

    // Posts action test_name with ids taken from preferences. topic_id is stored as a long and
    // k12_std as an int, and both are turned into strings. When offline, nothing is sent and the
    // no-network layout is shown instead.
    private void getPackTest() {
        FormBody.Builder post_data = new FormBody.Builder();
        post_data.add("action", "test_name");
        post_data.add("user_id", SharedPrefManager.getPrefVal(this, "k12_linked_id"));
        post_data.add("topic_id", String.valueOf(SharedPrefManager.getLongPrefVal(this, "topic_id")));
        post_data.add("order_id", SharedPrefManager.getPrefVal(this, "order_id"));
        post_data.add("class_id", SharedPrefManager.getIntPrefVal(this, "k12_std") + "");

        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {

            pack_test = new CallAddr(TestList.this, CommonUtilities.getDomainOneUrl(this) + "/app/sas_wts_Services/k12_app_services_20.php", post_data, CommonUtilities.SERVICE_TYPE.TEST_LIST, this);
            // The loading indicator is tied to this request, and getWebResponse hides it when a
            // reply arrives.
            CommonUtilities.showLoading(this, pack_test, "Loading List...", false, false);
            // Hides any earlier error before the request goes out; with VIEW_GONE the
            // NO_NETWORK_LAYOUT mode has no effect.
            toggleErrorLayout(CommonUtilities.error_view_states.VIEW_GONE, CommonUtilities.error_mode.NO_NETWORK_LAYOUT, "", "", "", this, null);
            pack_test.execute();
        } else {
            // The retry button of this layout calls getPackTest again, which is the only way to
            // reload without leaving the screen.
            toggleErrorLayout(CommonUtilities.error_view_states.VIEW_VISIBLE, CommonUtilities.error_mode.NO_NETWORK_LAYOUT, "", "", "", this, null);
        }
    }

    // Handles only the combined-report button. It opens a chooser with two rows: view the report
    // in WebLink, or email it after a confirmation step.
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.combine_report) {
            // The server sends an empty combine_link until at least two tests of the chapter have
            // been attempted, which is what the hint text tells the user.
            if (combined_link.equals("")) {
                CommonUtilities.showDialog(this, "", "Attempt at least two tests from a chapter to see the combined report");
            } else {
                AlertDialog.Builder viewBuilder = new AlertDialog.Builder(this);
                LayoutInflater li = LayoutInflater.from(this);
                View dialogView = li.inflate(R.layout.mail_view_dialog, null);

                CustomTextviews close_icon = (CustomTextviews) dialogView.findViewById(R.id.close_icon);
                CustomTextviews view_report_icon = (CustomTextviews) dialogView.findViewById(R.id.view_report_icon);
                CustomTextviews email_report_icon = (CustomTextviews) dialogView.findViewById(R.id.email_report_icon);
                LinearLayout layer1 = (LinearLayout) dialogView.findViewById(R.id.layer1);
                LinearLayout layer2 = (LinearLayout) dialogView.findViewById(R.id.layer2);

                close_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
                view_report_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
                email_report_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);

                viewBuilder.setCancelable(true);
                viewBuilder.setView(dialogView);

                final AlertDialog dialog = viewBuilder.create();
                layer1.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent service = new Intent(TestList.this, WebLink.class);
                        // can_go_back is set to false in preferences before WebLink opens with the
                        // report link and header text.
                        SharedPrefManager.setBooleanPrefVal(TestList.this, "can_go_back", false);
                        service.putExtra("link", combined_link);
                        service.putExtra("header_txt", "Combined Report");
                        startActivity(service);

                    }
                });
                layer2.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Confirmation dialog. OK emails the report to the saved address, Edit
                        // opens getEmailSendReport to enter another one, and the cross just closes
                        // it.
                        AlertDialog.Builder alert = new AlertDialog.Builder(TestList.this);
                        LayoutInflater layoutInflater = LayoutInflater
                                .from(TestList.this);
                        View view = layoutInflater.inflate(
                                R.layout.alert_dialog, null);

                        TextView title = (TextView) view
                                .findViewById(R.id.title);
                        View header_separator = view
                                .findViewById(R.id.header_separator);
                        final TextView cross_icon = (TextView) view
                                .findViewById(R.id.cross);
                        TextView desc = (TextView) view.findViewById(R.id.text);
                        final Button yes = (Button) view
                                .findViewById(R.id.positive);
                        final Button no = (Button) view
                                .findViewById(R.id.negative);

                        CommonUtilities.setTypeface(TestList.this, cross_icon, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);

                        title.setText("Confirmation");

                        desc.setText("Combined Report will be sent to "
                                + SharedPrefManager.getPrefVal(TestList.this,
                                "email"));
                        yes.setText("OK");
                        no.setText("Edit");
                        no.setEnabled(true);

                        alert.setCancelable(true);
                        alert.setView(view);

                        cnfrm_rep_dialog = alert.create();

                        // This handler leaves cnfrm_rep_dialog open; only Edit and the cross
                        // dismiss it.
                        yes.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                FormBody.Builder post_data = new FormBody.Builder();
                                post_data.add("action",
                                        "combine_report");
                                post_data.add("user_id", SharedPrefManager
                                        .getPrefVal(TestList.this,
                                                "k12_linked_id"));
                                // tag_id comes from the last TEST_LIST reply; if it were still
                                // null, the string concatenation would send the text "null".
                                post_data.add("tag_id", tag_id + "");
                                post_data.add("email", SharedPrefManager
                                        .getPrefVal(TestList.this,
                                                "email"));

                                if (NetworkStatus.getInstance(TestList.this).isConnectedToInternet()) {

                                    // This local service shadows the field of the same name, so
                                    // the field keeps whatever the edit-email flow last stored in
                                    // it.
                                    CallAddr service = new CallAddr(TestList.this, CommonUtilities.getDomainOneUrl(getBaseContext()) + "/app/sas_wts_Services/k12_app_services_20.php", post_data, CommonUtilities.SERVICE_TYPE.EMAIL_REPORT, TestList.this);
                                    CommonUtilities.showLoading(TestList.this, service, "Sending email to your registered account", false, false);
                                    service.execute();
                                } else {
                                    // Offline just shows a toast, and the confirmation dialog
                                    // stays up so OK can be pressed again.
                                    CommonUtilities.showToast(TestList.this, "Check your internet connection");

                                }

                            }

                        });

                        no.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {


                                cnfrm_rep_dialog.dismiss();
                                getEmailSendReport();
                            }
                        });
                        cross_icon.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {


                                cnfrm_rep_dialog.dismiss();
                            }
                        });
                        cnfrm_rep_dialog.show();


                    }
                });
                close_icon.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                    }
                });
                dialog.show();
            }


        }


    }

    // Lets the user send the combined report to a different address. The input is trimmed,
    // rejected if empty, then matched against the email_reg string resource before a
    // GET_EMAIL_SEND_FILE request is posted with that address. The saved email preference is only
    // read here, never written.
    private void getEmailSendReport() {
        EditText update_eml_id;
        TextView update_eml_code, user_eml_id, desc, error;
        Button submit;
        CustomTextviews close_icon;

        AlertDialog.Builder update_eml_alert = new AlertDialog.Builder(TestList.this);
        LayoutInflater layoutInflater = LayoutInflater.from(TestList.this);
        View view = layoutInflater.inflate(R.layout.email_dialog, null);

        update_eml_id = (EditText) view.findViewById(R.id.email);
        update_eml_code = (TextView) view.findViewById(R.id.testname);
        user_eml_id = (TextView) view.findViewById(R.id.txt);
        submit = (Button) view.findViewById(R.id.submit);
        error = (TextView) view.findViewById(R.id.error);
        close_icon = (CustomTextviews) view.findViewById(R.id.close_icon);

        close_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
        update_eml_code.setText("Update");

        TextView email_head;
        email_head = (TextView) view.findViewById(R.id.txt);
        // The heading tells the user whether an email is already saved; an empty preference value
        // counts as none.
        if (SharedPrefManager.getPrefVal(this, "email").equalsIgnoreCase("")) {
            email_head.setText("You have not entered your email id");
        } else {
            email_head.setText("Enter your email id");
        }

        CommonUtilities.setTypeface(this, error, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, update_eml_id, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, submit, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, user_eml_id, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(TestList.this, update_eml_code, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);

        update_eml_alert.setView(view);
        update_eml_alert.setCancelable(true);
        email_alert = update_eml_alert.create();
        submit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Errors are shown in the dialog's own error text, and the dialog stays open so
                // the user can correct the address.
                if (update_eml_id.getText().toString().trim().length() == 0) {
                    error.setText("Enter email address");
                    error.setVisibility(View.VISIBLE);
                } else if (update_eml_id.getText().toString().trim()
                        .length() != 0) {
                    // The pattern comes from R.string.email_reg and is compiled again on every
                    // submit.
                    Pattern regexp = Pattern.compile(getString(R.string.email_reg));
                    Matcher matc = regexp.matcher(update_eml_id.getText()
                            .toString().trim());

                    if (!matc.matches()) {
                        error.setText("Enter valid email address");
                        error.setVisibility(View.VISIBLE);
                    } else {

                        FormBody.Builder post_data = new FormBody.Builder();
                        post_data.add("action", "combine_report");
                        post_data.add("user_id", SharedPrefManager
                                .getPrefVal(TestList.this, "k12_linked_id"));
                        post_data.add("tag_id", tag_id + "");
                        post_data.add("email", update_eml_id.getText()
                                .toString().trim());
                        // updated_email keeps the address that was just submitted.
                        updated_email = update_eml_id.getText().toString()
                                .trim();

                        if (NetworkStatus.getInstance(TestList.this).isConnectedToInternet()) {

                            service = new CallAddr(TestList.this, CommonUtilities.getDomainOneUrl(getBaseContext()) + "/app/sas_wts_Services/k12_app_services_20.php", post_data, CommonUtilities.SERVICE_TYPE.GET_EMAIL_SEND_FILE, TestList.this);
                            CommonUtilities.showLoading(TestList.this, service, "Please wait...", false, false);
                            service.execute();
                            // The dialog is dismissed only after the request has been started;
                            // when offline it stays open for another try.
                            email_alert.dismiss();

                        } else {
                            CommonUtilities.showToast(TestList.this, "Check your internet connection");

                        }
                    }
                }
            }
        });
        close_icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                email_alert.dismiss();
            }
        });
        email_alert.show();
    }

    // Every reply first hides the shared loading indicator, then is parsed by service type. A
    // TEST_LIST reply rebuilds the list; both email types just show the server's message.
    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service_type) {
        CommonUtilities.hideLoading();
        String msg;
        JSONObject jObj;
        switch (service_type) {
            case TEST_LIST:
                try {

                    jObj = new JSONObject(result);
                    // success 0 shows the server message above the list and leaves the previous
                    // tabs and rows as they were.
                    if (jObj.getInt("success") == 0) {
                        error.setText(jObj.getString("message"));
                        error.setVisibility(View.VISIBLE);
                    } else {

                        // The old data is cleared only on a successful reply, so a failed reload
                        // keeps the last list on screen.
                        topHeader.clear();
                        model.clear();
                        tab_txt.clear();

                        // credits is optional; when absent, the balance view keeps its previous
                        // text and visibility.
                        if (jObj.has("credits")) {
                            String tcy_msg = " Balance: " + jObj.getInt("credits");
                            my_credits.setText(tcy_msg);
                            my_credits.setVisibility(View.VISIBLE);
                        }

                        TestListHeaderModel pm = new TestListHeaderModel();
                        // combine_link and tag_id are required. If either is missing, getString or
                        // getLong throws, and the catch below shows the something-went-wrong
                        // layout.
                        combined_link = jObj.getString("combine_link");
                        tag_id = jObj.getLong("tag_id");

                        if (combined_link.equalsIgnoreCase("")) {
                            combined_link = "";
                        }
                        combined_report.setVisibility(View.VISIBLE);

                        pm.setTopic_name(SharedPrefManager.getPrefVal(this, "topic_name"));
                        // Each entry of tests gives one tab: test_type becomes its label and
                        // test_detail its rows. Example: two entries, Practice with three details
                        // and Mock with two, give tab_txt [Practice, Mock], two arrays in
                        // jarraylist, and setlist(0) then shows the three Practice rows.
                        test_type_arr = jObj.getJSONArray("tests");
                        jarraylist.clear();
                        for (int i = 0; i < test_type_arr.length(); i++) {
                            JSONObject obj = test_type_arr.getJSONObject(i);
                            tab_txt.add(obj.getString("test_type"));
                            JSONArray arr = obj.getJSONArray("test_detail");
                            jarraylist.add(arr);
                        }
                        pm.setTabs_txt(tab_txt);
                        pm.setTopicArr(jarraylist);
                        topHeader.add(pm);

                        // Always opens the first tab. If tests is empty, jarraylist.get(0) throws
                        // inside setlist, which catches it and sets an adapter with no rows.
                        setlist(0);
                    }

                } catch (Exception je) {
                    je.printStackTrace();
                    toggleErrorLayout(CommonUtilities.error_view_states.VIEW_VISIBLE, CommonUtilities.error_mode.SOMETHING_WENT_WRONG_LAYOUT, "", "", "", TestList.this, null);
                }
                break;

            // Both email flows share this handler, and both outcomes show the server's message in
            // a dialog. A malformed reply is ignored, and the loading indicator has already been
            // hidden above.
            case GET_EMAIL_SEND_FILE:
            case EMAIL_REPORT:


                try {
                    jObj = new JSONObject(result);
                    if (jObj.getInt("success") == 0) {
                        msg = jObj.getString("message");
                        CommonUtilities.showDialog(TestList.this, "", msg);

                    } else {
                        msg = jObj.getString("message");
                        CommonUtilities.showDialog(TestList.this, "", msg);

                    }
                } catch (Exception ignored) {
                }

        }

    }


    // Builds the rows for tab index from jarraylist and installs a new TestListAdapter. Required
    // keys are read with getInt or getString, and a missing or malformed one throws: rows parsed
    // before the bad entry stay, the rest are skipped, and the adapter is still set. An index
    // outside jarraylist gives an empty list the same way.
    public void setlist(int index) {
        model.clear();
        try {

            JSONArray arr = jarraylist.get(index);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                PackageTestListHandler data = new PackageTestListHandler();
                data.setTestId(o.getInt("test_id"));
                data.setTestName(o.getString("test_name"));
                data.setLotId(o.getInt("lot_id"));
                data.setQues(o.getInt("questions"));
                data.setClickStatus(o.getInt("download_status"));
                data.setPhaseText(o.getString("phase_text"));
                data.setType(o.getInt("status"));
                data.setTest_type(o.getInt("test_type"));
                data.setClass_id(o.getString("class_id"));
                data.setTestSubOrObj(o.getInt("online_type"));
                // Each row records which tab it came from.
                data.setSeletedpos(index);
                if (o.has("timeline"))
                    data.setTimeline(o.getString("timeline"));
                if (o.has("show_status")) {
                    data.setShow_status(o.getInt("show_status"));
                }
                if (o.has("download_credits")) {
                    // The credit values are read as strings and parsed, so a non-numeric value
                    // throws NumberFormatException and ends the loop like any other bad field.
                    data.setDownload_credits(Integer.parseInt(o.getString("download_credits")));

                }
                if (o.has("upload_credits")) {
                    data.setUpload_credits(Integer.parseInt(o.getString("upload_credits")));
                }
                // optInt yields 0 when isMock or lang is missing, so older entries still parse.
                data.setIsMock(o.optInt("isMock"));
                data.setLanguage(o.optInt("lang"));
                model.add(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A new adapter replaces the old one on every call, receiving the shared header list and
        // the rows just built.
        recyclerAdapter = new TestListAdapter(this, topHeader, model);
        recyclerView.setAdapter(recyclerAdapter);
    }
}
