/*
 * Activity that loads the user's selected package from a web service and shows its subjects as
 * tabs of topic lists, with counters of evaluations done and left. onCreate wires the views and
 * the action bar, then executeQuery posts a form built from saved preferences through CallAddr.
 * The reply comes back to getWebResponse, which either fills the ViewPager with one
 * MyPacksFragment per tab or shows the shared error layout through toggleErrorLayout. A tap on a
 * topic returns through clicked, which saves the topic to preferences and opens TestList. The
 * isOverlayShown flag makes sure only one showcase overlay or help sequence runs at a time, and it
 * is cleared again by the showcase callbacks.
 */
package com.TalviMex.android.TCY_K12.classes;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.TalviMex.android.TCY_K12.Customviews.CustomTextviews;
import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.fragments.MyPacksFragment;
import com.TalviMex.android.TCY_K12.listeners.NetworkErrorListener;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.materialshowcase.MaterialShowcaseSequence;
import com.TalviMex.android.TCY_K12.materialshowcase.MaterialShowcaseView;
import com.TalviMex.android.TCY_K12.materialshowcase.ShowcaseConfig;
import com.TalviMex.android.TCY_K12.model.MyPacksTopicsBean;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.supportclasses.MyPacksJSON;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;
import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;

import io.codetail.widget.RevealLinearLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that shows user's subjects and topics
 */

public class MyPacks extends AppCompatActivity implements OnWebServiceResult, MyPacksFragment.CommunicationManager, View.OnClickListener, NetworkErrorListener, MaterialShowcaseView.CommunicationManager, MaterialShowcaseSequence.SequenceEndListener {

    /**
     * Home icon in the custom action bar; a tap sends the user back to B2CHomepage.
     */
    private ImageView home;
    private TextView text_header;
    /**
     * Service URL, rebuilt on each executeQuery call from the first domain URL plus a fixed script
     * path.
     */
    String URL;
    /**
     * Request object for the current load; a new one replaces it on every executeQuery call,
     * including each retry.
     */
    CallAddr Task;
    /**
     * Form parameters of the last request, filled from preferences by executeQuery.
     */
    FormBody.Builder body;
    /**
     * Full-screen error panel shared by the no-network, something-went-wrong and plain-message
     * states; toggleErrorLayout is the only code that changes its visibility.
     */
    View error_layout;
    Button btn_action;
    ImageView error_image;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * First child of the content root, passed to CallAddr as the view its network-error handling
     * can attach to.
     */
    ViewGroup viewGroup;
    /**
     * Tab titles from the last successful reply; setupViewPager reads it, so it must be set before
     * that call.
     */
    List<String> tabs;
    RevealLinearLayout frame_layout;
    ImageButton arrow, close;
    TextView done, balance;
    TextView error_message, evaluation;
    CustomTextviews help;
    TextView skip;
    LinearLayout explanation, toolbar_footer;
    private Animation fadeOut;
    Animation fadeIn;
    /**
     * True while a single showcase or the help sequence is on screen; set before a showcase is
     * shown and cleared by dismissed or closeClicked, so taps arriving in between are ignored.
     */
    boolean isOverlayShown = false;
    private MaterialShowcaseSequence sequence;
    ImageView help_screen;
    /**
     * Tracks whether the explanation panel is expanded: true means it is visible and the arrow
     * points down.
     */
    boolean isDownArrow = false;

    /**
     * Empty until onCreate reads it from preferences; it is sent as the test_type form field on
     * every request.
     */
    String test_type = "";

    /**
     * Builds the screen in a fixed order: the error layout and the field that executeQuery reads
     * must be ready before the first load at the end of this method.
     */
    @Override
    protected void onCreate(Bundle savedInstancestate) {
        super.onCreate(savedInstancestate);
        setContentView(R.layout.activity_my_packs);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        error_layout = findViewById(R.id.error_layout);
        // Binds the error panel's children and the retry button before any load can try to show
        // the panel.
        initErrorLayout(error_layout);

        test_type = SharedPrefManager.getPrefVal(MyPacks.this, "test_type");
        // Root view of the inflated layout, used by CallAddr when it reports network errors.
        viewGroup = (ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
        fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        fadeOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        frame_layout = (RevealLinearLayout) findViewById(R.id.frame_layout);
        arrow = (ImageButton) findViewById(R.id.arrow);
        explanation = (LinearLayout) findViewById(R.id.explanation);
        arrow.setOnClickListener(this);
        help_screen = (ImageView) findViewById(R.id.help_screen);
        help = (CustomTextviews) toolbar.findViewById(R.id.help);
        // The help view shows an icon-font glyph, so it gets the icon typeface; it starts hidden,
        // so the help sequence can only be opened once it is made visible again.
        help.setCustomTypeface(CommonUtilities.TYPE_FACE.AWESOME,0);
        skip = (TextView) findViewById(R.id.skip);
        help.setOnClickListener(MyPacks.this);
        skip.setOnClickListener(MyPacks.this);
        help.setVisibility(View.GONE);
        toolbar_footer = (LinearLayout) findViewById(R.id.toolbar_footer);
        close = (ImageButton) findViewById(R.id.close);
        close.setOnClickListener(MyPacks.this);
        evaluation = (TextView) findViewById(R.id.evaluation);
        done = (TextView) findViewById(R.id.done);
        balance = (TextView) findViewById(R.id.balance);
        // The title area is a custom action-bar layout inflated with no parent and installed
        // through setCustomView below.
        ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(
                R.layout.action_bar, null);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        // Tints the stock back arrow white so it shows on the toolbar; the up tap reaches
        // onOptionsItemSelected as android.R.id.home.
        Drawable drawable = ContextCompat.getDrawable(MyPacks.this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setCustomView(actionBarLayout);
        text_header = (TextView) actionBarLayout.findViewById(R.id.header_txt);

        // The header shows the package name saved in preferences under selected_package.
        text_header.setText(SharedPrefManager.getPrefVal(MyPacks.this, "selected_package"));
        home = (ImageView) actionBarLayout.findViewById(R.id.home);
        home.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                CommonUtilities.hideKeyboard(MyPacks.this);
                Intent intent = new Intent(MyPacks.this, B2CHomepage.class);
                // CLEAR_TOP removes the activities above an existing B2CHomepage instead of
                // stacking a new copy on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        // First load; the result comes back through getWebResponse.
        executeQuery("load");
    }

    //_______________________________________-Error Layout_________________________________________________
    private void initErrorLayout(View view) {
        // Binds the image, message and retry button inside the error panel passed in.
        error_image = (ImageView) view.findViewById(R.id.error_image);
        error_message = (TextView) view.findViewById(R.id.error_message);
        btn_action = (Button) view.findViewById(R.id.btn_action);
        // Retry hides the panel first, then runs the load again, which can show the panel again if
        // the device is still offline.
        btn_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleErrorLayout(CommonUtilities.error_view_states.VIEW_GONE,
                        CommonUtilities.error_mode.NOTHING, "", "", "", MyPacks.this, null);
                executeQuery("load");
                CommonUtilities._Log(CommonUtilities.logs.e, "function", "called");
            }
        });
    }

    /**
     * Sets the error panel for one of three states. VIEW_GONE only hides it. VIEW_VISIBLE shows it
     * and picks an image, message and button by mode, using local resources for any empty
     * argument. VIEW_SET_ALREADY_SHOW_SNACK leaves the panel alone and shows a snackbar on the
     * given view. For example, VIEW_VISIBLE with NO_NETWORK_LAYOUT and three empty strings shows
     * the no_internet drawable, the error_no_network text and the default button text.
     */
    private void toggleErrorLayout(CommonUtilities.error_view_states viewStates, CommonUtilities.error_mode errorMode, String errorImage, String errorMessage, String buttonText,
                                   Context context, View view)

    {
        // These flags are set only on the VIEW_VISIBLE branch, so the view-setting block at the
        // end runs only for that state.
        boolean setLayout = false;
        boolean setImage = false;
        boolean setButton = false;
        // Local drawable id used when no image URL is passed; -1 means none has been picked.
        int image = -1;
        // Empty arguments mean "use the local default" for each part.
        boolean hasImage = !errorImage.isEmpty();
        boolean hasMessage = !errorMessage.isEmpty();
        boolean hasButtonText = !buttonText.isEmpty();

        CommonUtilities._Log(CommonUtilities.logs.e, "Image ", errorImage + " s");
        CommonUtilities._Log(CommonUtilities.logs.e, "hasImage", errorMessage + " m");
        CommonUtilities._Log(CommonUtilities.logs.e, "hasImage", buttonText + " i");


        switch (viewStates) {
            case VIEW_GONE:
                error_layout.setVisibility(View.GONE);
                break;
            case VIEW_VISIBLE:
                error_layout.setVisibility(View.VISIBLE);
                switch (errorMode) {
                    case NO_NETWORK_LAYOUT:
                        CommonUtilities._Log(CommonUtilities.logs.e, "Set", "in no network");
                        CommonUtilities._Log(CommonUtilities.logs.e, "hasImage", hasImage + " ");
                        CommonUtilities._Log(CommonUtilities.logs.e, "hasMessage", hasMessage + " ");
                        setImage = true;
                        setButton = true;
                        setLayout = true;
                        // With no image URL given, the bundled no-internet drawable is shown
                        // instead.
                        if (!hasImage) {
                            image = R.drawable.no_internet;
                            CommonUtilities._Log(CommonUtilities.logs.e, "Set", "LocalImage");
                        }
                        if (!hasMessage) {
                            errorMessage = context.getString(R.string.error_no_network);
                            CommonUtilities._Log(CommonUtilities.logs.e, "Set", "LocalMessage");
                        }
                        break;

                    case SOMETHING_WENT_WRONG_LAYOUT:
                        CommonUtilities._Log(CommonUtilities.logs.e, "Set", "Something went wrong");
                        setImage = true;
                        setButton = true;
                        setLayout = true;
                        if (!hasImage) {
                            image = R.drawable.something_went_wrong;
                        }
                        if (!hasMessage) {
                            errorMessage = context.getString(R.string.error_something_went_wrong);
                        }
                        break;
                    // NOTHING shows only the message: setImage and setButton stay false, so the
                    // image and the retry button are hidden below. getWebResponse uses it to show
                    // the server's own error text.
                    case NOTHING:
                        setLayout = true;
                        if (!hasMessage) {
                            errorMessage = context.getString(R.string.error_something_went_wrong);
                        }
                        break;
                    default:
                        setImage = true;
                        setButton = true;
                        setLayout = true;
                        break;

                }

                // Default button text is filled in for every VIEW_VISIBLE mode, but it is only
                // shown when setButton is true.
                if (!hasButtonText) {
                    buttonText = context.getString(R.string.error_button_text);

                }

                break;
            // Only the message is used here; the view argument is passed straight to the snackbar.
            case VIEW_SET_ALREADY_SHOW_SNACK:
                if (!hasMessage) {
                    errorMessage = context.getString(R.string.error_something_went_wrong);
                }
                CommonUtilities.ShowSnackBar(view, errorMessage, true);
                break;
        }

        if (setLayout) {
            try {
                CommonUtilities._Log(CommonUtilities.logs.e, "SetLayout", "in");
                if (setImage) {
                    error_image.setVisibility(View.VISIBLE);
                    // Glide gets the local drawable id when no URL was passed, otherwise the URL
                    // string. Each image is loaded at a fixed 200 by 200 size.
                    Glide.with(context).load(!hasImage ? image : errorImage).override(200, 200).into(error_image);
                } else {
                    error_image.setVisibility(View.GONE);
                }

                // Messages that look like HTML are rendered as markup; plain text is set as it is.
                if (!CommonUtilities.isHtml(errorMessage)) {
                    error_message.setText(errorMessage);
                } else {
                    error_message.setText(Html.fromHtml(errorMessage));
                }

                CommonUtilities._Log(CommonUtilities.logs.e, "Set", "e_message " + errorMessage);
                if (setButton) {
                    btn_action.setVisibility(View.VISIBLE);
                    btn_action.setText(buttonText);
                } else {
                    btn_action.setVisibility(View.GONE);
                }
                CommonUtilities._Log(CommonUtilities.logs.e, "Set", "buttonText " + buttonText);

            } catch (Exception e) {
                CommonUtilities._Log(CommonUtilities.logs.e, "Error", Log.getStackTraceString(e));

            }
        }
    }

    //_______________________________________-Resume,Options,Network Error and Handler_________________________________________________
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;

        switch (item.getItemId()) {
            // Up button pressed
            case android.R.id.home:
                onBackPressed();
                consumed = true;
                break;
        }

        if (consumed || super.onOptionsItemSelected(item)) {
            return true;
        }

        return false;

    }

    //_________________________________________________________________________________Execute Query________________________________________________________-
    private void executeQuery(String urlflag) {

        body = new FormBody.Builder()
                .add("action", "topic_name")
                .add("user_id", SharedPrefManager.getPrefVal(MyPacks.this, "k12_linked_id"))
                .add("product_id", SharedPrefManager.getPrefVal(MyPacks.this, "product_id"))
                .add("order_id", SharedPrefManager.getPrefVal(MyPacks.this, "order_id"))
                .add("class_id", "" + SharedPrefManager.getIntPrefVal(MyPacks.this, "k12_std"))
                .add("test_type", test_type);
        URL = CommonUtilities.getDomainOneUrl(MyPacks.this) + "/app/sas_wts_Services/k12_app_services_20.php";
        Task = new CallAddr(MyPacks.this, URL, body, CommonUtilities.SERVICE_TYPE.MYPACKS, MyPacks.this);
        // Registers this activity for network errors, with the root view passed in for CallAddr to
        // use.
        Task.setNetworkErrorListener(this, viewGroup);
        // The request is sent only when a connection is found; otherwise the no-network panel is
        // shown right away and nothing is sent.
        if (NetworkStatus.getInstance(MyPacks.this).isConnectedToInternet()) {

            toggleErrorLayout(CommonUtilities.error_view_states.VIEW_GONE,
                    CommonUtilities.error_mode.NO_NETWORK_LAYOUT, "", "", "", MyPacks.this, null);
            // A loading dialog tied to the task is shown before execute and is hidden at the start
            // of getWebResponse.
            CommonUtilities.showLoading(MyPacks.this, Task, "Loading...", false, false);
            Task.execute();
        } else {
            toggleErrorLayout(CommonUtilities.error_view_states.VIEW_VISIBLE,
                    CommonUtilities.error_mode.NO_NETWORK_LAYOUT, "", "", "", MyPacks.this, null);


        }

    }

    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE Type) {
        CommonUtilities.hideLoading();
        if (response != null) {
            if (CommonUtilities.checkSuccess(response)) {
                switch (Type) {

                    case MYPACKS:
                        // Tab titles come from the reply; with an empty list the pager is left
                        // unset and only the counters below are updated.
                        tabs = MyPacksJSON.getTabs(response);
                        if (!tabs.isEmpty()) {
                            setupViewPager(viewPager, response);
                            tabLayout.setupWithViewPager(viewPager);
                            // Fixed tabs share the screen width, so with more than three the tabs
                            // scroll: four subjects give a scrollable strip, three stay fixed.
                            if (tabs.size() > 3) {
                                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                            }

                        }
                        try {
                            // The counters are read from the top level of the reply; attempted is
                            // read as a string and unattempted as an int. If either key is
                            // missing, the exception is caught and printed, so the counters are
                            // not fully updated.
                            JSONObject jsonObject = new JSONObject(response);
                            done.setText("Done " + jsonObject.getString("attempted"));

                            balance.setText("Balance " + jsonObject.getInt("unattempted"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;
                    default:
                        break;
                }
            } else {
                if (CommonUtilities.checkSuccessZeroCase(response)) {
                    toggleErrorLayout(CommonUtilities.error_view_states.VIEW_VISIBLE,
                            CommonUtilities.error_mode.NOTHING, "", CommonUtilities.checkErrorMessage(response), "", MyPacks.this, null);
                } else {
                    toggleErrorLayout(CommonUtilities.error_view_states.VIEW_VISIBLE,
                            CommonUtilities.error_mode.SOMETHING_WENT_WRONG_LAYOUT, "", "", "", MyPacks.this, null);
                }
            }
        }

    }

    /**
     * Creates one MyPacksFragment per tab title, in tab order, and gives each one the topic list
     * for its index under the "topics" argument. The activity is set as each fragment's listener,
     * so a topic tap arrives in clicked.
     */
    private void setupViewPager(ViewPager viewPager, String response) {
        MyPacks.ViewPagerAdapter adapter = new MyPacks.ViewPagerAdapter(getSupportFragmentManager());
        for (int i = 0; i < tabs.size(); i++) {
            MyPacksFragment fragment = new MyPacksFragment();
            adapter.addFragment(fragment, tabs.get(i));
            CommonUtilities._Log(CommonUtilities.logs.e, "MYPACKS", tabs.get(i) + " ok");
            Bundle bundle = new Bundle();
            // The topic list is cast to Serializable to fit the Bundle; this relies on the list
            // returned for index i being serializable.
            bundle.putSerializable("topics", (Serializable) MyPacksJSON.getTabData(response, i));
            // getItem(i) returns the fragment added just above, so the arguments go to the
            // fragment for this tab.
            adapter.getItem(i).setArguments(bundle);
            fragment.setCommunicationManager(this);
            viewPager.setAdapter(adapter);
        }
    }

    @Override
    public void clicked(View view, int position, MyPacksTopicsBean topicsBean) {
        Intent intent = new Intent(MyPacks.this, TestList.class);
        SharedPrefManager.setLongPrefVal(MyPacks.this, "topic_id", topicsBean.getTopic_id());
        SharedPrefManager.setPrefVal(MyPacks.this, "topic_name", topicsBean.getTopic_name());
        SharedPrefManager.setPrefVal(MyPacks.this, "selected_subject", topicsBean.getSub_name());
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == help.getId()) {
            showHelp();
        } else if (v.getId() == skip.getId()) {
            help_screen.setVisibility(View.GONE);
            skip.setVisibility(View.GONE);
        }
        // The arrow check is a separate if, not an else-if, so a help or skip tap also falls
        // through to this chain, which then matches none of the ids.
        if (v.getId() == arrow.getId()) {
            // Expanding fades the panel in and flips the arrow down; the else branch fades it out
            // and flips the arrow back up.
            if (!isDownArrow) {
                arrow.setImageDrawable(ContextCompat.getDrawable(MyPacks.this, R.drawable.arrow_down));
                String message = "1.Answers Checked by CBSE Experts." + "\n" + "2.Done/Balance: No. of Evaluation Used/Left";
                message = message + "\n" + "3.Done/Balance: No. of Evaluation Used/Left";
                explanation.setVisibility(View.VISIBLE);
                explanation.setAnimation(fadeIn);
                isDownArrow = true;
            } else {
                explanation.setAnimation(fadeOut);
                explanation.setVisibility(View.GONE);
                arrow.setImageDrawable(ContextCompat.getDrawable(MyPacks.this, R.drawable.arrow_up));
                isDownArrow = false;
            }

        } else if (v.getId() == close.getId()) {
            // Close collapses the panel only while the evaluation label is visible.
            if (evaluation.getVisibility() == View.VISIBLE) {
                explanation.setAnimation(fadeOut);
                explanation.setVisibility(View.GONE);
                arrow.setImageDrawable(ContextCompat.getDrawable(MyPacks.this, R.drawable.arrow_up));
                isDownArrow = false;


            }
        } else if (v.getId() == evaluation.getId()) {
            // A second tap while an overlay is showing is ignored; the flag is cleared again when
            // the showcase calls dismissed or closeClicked on this activity.
            if (!isOverlayShown) {
                isOverlayShown = true;
                Spanned html = Html.fromHtml("Answers Checked by CBSE Experts");
                // Half-second delay before it appears; touching anywhere dismisses it.
                MaterialShowcaseView showcase = new MaterialShowcaseView.Builder(MyPacks.this)
                        .setTarget(evaluation).withRectangleShape(false)
                        .setContentText(html)
                        .setDelay(500)
                        .setDismissOnTouch(true).build();
                showcase.show(MyPacks.this);
                showcase.setCommunicationManager(this);
            } else {
                return;
            }
        } else if (v.getId() == done.getId()) {
            if (!isOverlayShown) {
                isOverlayShown = true;
                MaterialShowcaseView showcase = new MaterialShowcaseView.Builder(MyPacks.this)
                        .setTarget(done).withRectangleShape(false)
                        .setContentText("No. of Evaluations Used")
                        .setDelay(500)
                        .setDismissOnTouch(true).build();
                showcase.show(MyPacks.this);

                showcase.setCommunicationManager(this);
            } else {
                return;
            }

        } else if (v.getId() == balance.getId()) {
            if (!isOverlayShown) {
                isOverlayShown = true;
                MaterialShowcaseView showcase12 = new MaterialShowcaseView.Builder(MyPacks.this)
                        .setTarget(balance).withRectangleShape(false)
                        .setContentText("No. of Evaluations Left")
                        .setDelay(500)
                        .setDismissOnTouch(true).build();
                showcase12.show(MyPacks.this);
                showcase12.setCommunicationManager(this);
                showcase12.setCommunicationManager(this);
            } else {
                return;
            }
        }

    }

    /**
     * Runs the guided help over evaluation, done and balance, in that order, half a second apart.
     * It returns at once if an overlay is already showing. Each step reports back to this
     * activity, and sequenceEnded is called when the last one closes.
     */
    private void showHelp() {
        if (!isOverlayShown) {
            isOverlayShown = true;
        } else {
            return;
        }
        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(500); // half second between each showcase view

        // A new sequence is built on each run and kept in a field, because closeClicked uses it to
        // stop the remaining steps.
        sequence = new MaterialShowcaseSequence(this);
        sequence.setConfig(config);
        //___________________________________________________Evaluation__________________________________________________
        Spanned html = Html.fromHtml("Answers Checked by CBSE Experts");
        MaterialShowcaseView showcase = new MaterialShowcaseView.Builder(MyPacks.this)
                .setTarget(evaluation).withRectangleShape(false)
                .setContentText(html)
                .setDelay(500)
                .setDismissOnTouch(true).build();

        // Each step gets this activity as its manager so that closing or dismissing it resets
        // isOverlayShown.
        showcase.setCommunicationManager(this);
        sequence.addSequenceItem(showcase);
        //_________________________________________________Done_________________________________________________________
        Spanned done_html = Html.fromHtml("No. of Evaluations Used");
        MaterialShowcaseView showcase1 = new MaterialShowcaseView.Builder(MyPacks.this)
                .setTarget(done).withRectangleShape(false)
                .setContentText(done_html)
                .setDelay(500)
                .setDismissOnTouch(true).build();

        showcase1.setCommunicationManager(this);
        sequence.addSequenceItem(showcase1);

        //_________________________________________________Balance______________________________________________________
        Spanned balance_html = Html.fromHtml("No. of Evaluations Left");
        MaterialShowcaseView showcase12 = new MaterialShowcaseView.Builder(MyPacks.this)
                .setTarget(balance).withRectangleShape(false)
                .setContentText(balance_html)
                .setDelay(500)
                .setDismissOnTouch(true).build();

        showcase12.setCommunicationManager(this);
        sequence.addSequenceItem(showcase12);

        // The end listener must be set before start so that sequenceEnded fires when the last step
        // closes.
        sequence.setSequenceEndListener(MyPacks.this);
        sequence.start();
        isOverlayShown = true;
        disableControls();

    }

    private void showCustomDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setTitle("AppCompatDialog");
        builder.setMessage("Lorem ipsum dolor...");
        builder.setPositiveButton("OK", null);
        builder.setNegativeButton("Cancel", null);
        builder.show();

    }

    @Override
    public void OnErrorHandle(CallAddr task, View view) {
        CommonUtilities._Log(CommonUtilities.logs.e, "Success", "Got the event " + task.getUrl());
    }

    @Override
    public void closeClicked() {
        sequence.setIscontinue(false);
        isOverlayShown = false;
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
     * Pager adapter backed by two parallel lists: the fragment and its tab title share the same
     * index.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Adds the page and its title together so that both lists stay the same length; getCount
         * relies on this.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    public void disableControls() {

    }

    public void enableControls() {

    }
}
