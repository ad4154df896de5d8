/*
 * Shows the signed-in user's uploads as a paged list fetched from a web service, with a floating
 * action menu that filters the list by subject. onCreate builds the views, fills the menu from
 * subjects stored in the local database and requests page one; the endless scroll listener then
 * asks for later pages, and getWebResponse parses each reply into the shared list and rebuilds the
 * adapter. currentPage, totalPage and subject_id are shared by executeQuery, the scroll listener,
 * the response handler and filterList, and a subject change resets all three and empties the list
 * before a new request. Errors and empty results go through toggleErrorLayout, which shows a full
 * panel when no rows are listed and a snackbar otherwise.
 */
package com.TalviMex.android.TCY_K12.classes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.adapters.MyUploadsAdapter;
import com.TalviMex.android.TCY_K12.database.DBHelper;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.model.MyUploadsHandler;
import com.TalviMex.android.TCY_K12.model.SubjectHandler;
import com.TalviMex.android.TCY_K12.model.SubjectsHandler;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.EndlessRecyclerOnScrollListener;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyUploadsActivity extends AppCompatActivity implements OnWebServiceResult, MyUploadsAdapter.ClickListener {
    CallAddr Task;
    FormBody.Builder formBody;
    RecyclerView recycler;
    LinearLayoutManager layoutManager;
    /**
     * Both start at 1 so the first executeQuery passes its currentPage <= totalPage check; every
     * successful reply overwrites both from the server's total_pages and current_page.
     */
    int totalPage = 1, currentPage = 1;
    /**
     * Cleared in executeQuery just before a request is sent.
     */
    boolean LoadMore = true;
    /**
     * -1 means no subject filter: executeQuery adds subject_id to the form only when it is zero or
     * more, and filterList sets it to the chosen subject's id.
     */
    int subject_id = -1;
    /**
     * Last position reported by the scroll listener when it asked for another page.
     */
    int scrollToPosition = 0;
    MyUploadsAdapter adapter;
    /**
     * list accumulates every row fetched so far across pages and filters; the adapter is built
     * over it and itemClicked indexes into it by adapter position.
     */
    List<MyUploadsHandler> list, tempList;
    Toolbar toolbar;
    //error_layout
    View error_layout;
    ImageView error_image;
    TextView error_message;
    Button btn_action;
    /**
     * The only flag for which executeQuery builds a new request; with any other flag no form is
     * built and whatever Task already holds is used.
     */
    static final int LOAD = 0;
    DBHelper dbHelper;
    TextView my_credits;
    String credits;
    FloatingActionMenu fabMenu;
    /**
     * Replaced by the database subjects in setupFab, then appended to by each parsed row, so
     * filterList searches both sources.
     */
    List<SubjectHandler> subjects;
    TextView no_text;
    /**
     * Overlay shown while the floating menu is open; tapping it closes the menu.
     */
    View dull_shadow;

    @Override
    protected void onResume() {
        // setupFab normally sets dbHelper during onCreate; this only fetches it again if it is
        // still null when the activity resumes.
        if (dbHelper == null)
            dbHelper = CommonUtilities.getDBObject(this);
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_uploads);
        toolbar = findViewById(R.id.toolbar);
        setTitle("My Uploads");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        CommonUtilities.setToolbarWithHomeIcon("My Uploads", this, B2CHomepage.class);

        //error_layout
        error_layout = findViewById(R.id.error_layout);
        // Must run before executeQuery below, because toggleErrorLayout writes into the error
        // views this method looks up.
        initErrorLayout(error_layout);

        // The same layout manager is handed to the endless scroll listener, which reads positions
        // from it.
        layoutManager = new LinearLayoutManager(this);
        recycler = findViewById(R.id.recycler);
        my_credits = findViewById(R.id.my_credits);
        fabMenu = findViewById(R.id.menu);
        dull_shadow = findViewById(R.id.dull_shadow);
        list = new ArrayList<>();
        subjects = new ArrayList<>();
        tempList = new ArrayList<>();
        no_text = findViewById(R.id.no_text);
        recycler.setLayoutManager(layoutManager);
        // Runs before the first request; it replaces the empty subjects list made above with the
        // subjects from the database and adds one menu button for each.
        setupFab();
        dull_shadow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabMenu.close(false);
            }
        });
        // Requests page one with no subject filter; the scroll listener is attached afterwards, so
        // later pages come only from scrolling.
        executeQuery(LOAD);
        setUpOnScrollListener();
    }

    private void initErrorLayout(View errorObject) {
        error_image = errorObject.findViewById(R.id.error_image);
        error_message = errorObject.findViewById(R.id.error_message);
        btn_action = errorObject.findViewById(R.id.btn_action);
        // Retry hides the panel and sends a LOAD again for the current page and subject filter.
        btn_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleErrorLayout(CommonUtilities.error_view_states.VIEW_GONE, CommonUtilities.error_mode.NOTHING, "", "", "", MyUploadsActivity.this, null);
                executeQuery(LOAD);
                CommonUtilities._Log(CommonUtilities.logs.e, "function", "called");
            }
        });
    }

    /**
     * Empty image, message or button_text strings mean "use the default". VIEW_VISIBLE shows the
     * panel, and mode picks the default picture and message: NO_NETWORK_LAYOUT uses the
     * no_internet drawable, SOMETHING_WENT_WRONG_LAYOUT the something_went_wrong one, and NOTHING
     * hides both image and button. VIEW_GONE hides it, and VIEW_SET_ALREADY_SHOW_SNACK leaves the
     * panel alone and shows the message in a snackbar on rootView.
     */
    private void toggleErrorLayout(CommonUtilities.error_view_states state, CommonUtilities.error_mode mode, String image, String message, String button_text, Context context, View rootView) {
        boolean setLayout = true, enableImage = true, enableButton = true;
        boolean hasImage = !image.isEmpty();
        boolean hasMessage = !message.isEmpty();
        boolean hasButton = !button_text.isEmpty();
        CommonUtilities._Log(CommonUtilities.logs.e, "Image ", image + " s");
        CommonUtilities._Log(CommonUtilities.logs.e, "hasImage", message + " m");
        CommonUtilities._Log(CommonUtilities.logs.e, "hasImage", button_text + " i");
        int img = -1;
        switch (state) {
            case VIEW_GONE:
                error_layout.setVisibility(View.GONE);
                setLayout = false;
                break;
            case VIEW_VISIBLE:
                error_layout.setVisibility(View.VISIBLE);
                switch (mode) {
                    case NO_NETWORK_LAYOUT:
                        CommonUtilities._Log(CommonUtilities.logs.e, "Set", "in no network");
                        CommonUtilities._Log(CommonUtilities.logs.e, "hasImage", hasImage + " ");
                        CommonUtilities._Log(CommonUtilities.logs.e, "hasMessage", hasMessage + " ");
                        // img stays -1 when an image string was passed, since the Glide call below
                        // then loads that string instead of img.
                        img = !hasImage ? R.drawable.no_internet : img;
                        if (!hasImage)
                            CommonUtilities._Log(CommonUtilities.logs.e, "Set", "LocalImage");
                        message = !hasMessage ? context.getString(R.string.error_no_network) : message;
                        if (!hasMessage)
                            CommonUtilities._Log(CommonUtilities.logs.e, "Set", "LocalMessage");
                        break;
                    case SOMETHING_WENT_WRONG_LAYOUT:
                        CommonUtilities._Log(CommonUtilities.logs.e, "Set", "Something went wrong");
                        img = !hasImage ? R.drawable.something_went_wrong : img;
                        message = !hasMessage ? context.getString(R.string.error_something_went_wrong) : message;
                        break;
                    case NOTHING:
                        enableButton = false;
                        enableImage = false;
                        message = !hasMessage ? context.getString(R.string.error_something_went_wrong) : message;
                        break;
                    default:
                        break;
                }
                // Any visible panel gets a button label, defaulting to error_button_text when none
                // was passed, even in NOTHING mode where the button is later hidden.
                button_text = !hasButton ? context.getString(R.string.error_button_text) : button_text;
                break;
            case VIEW_SET_ALREADY_SHOW_SNACK:
                message = !hasMessage ? context.getString(R.string.error_something_went_wrong) : message;
                CommonUtilities.ShowSnackBar(rootView, message, true);
                setLayout = false;
                break;
            default:
                setLayout = false;
                break;
        }
        // setLayout is false for VIEW_GONE, the snackbar state and unknown states, so the panel's
        // image, text and button are only rewritten when it is being shown.
        if (setLayout) {
            try {
                CommonUtilities._Log(CommonUtilities.logs.e, "SetLayout", "in");
                if (enableImage) {
                    error_image.setVisibility(View.VISIBLE);
                    Glide.with(context).load(!hasImage ? img : image).override(200, 200).into(error_image);
                } else
                    error_image.setVisibility(View.GONE);
                // CommonUtilities.isHtml decides whether the message is rendered as HTML or set as
                // plain text.
                error_message.setText(CommonUtilities.isHtml(message) ? Html.fromHtml(message) : message);
                CommonUtilities._Log(CommonUtilities.logs.e, "Set", "e_message " + message);

                if (enableButton) {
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

    private void setUpOnScrollListener() {
        // The listener reports the next page number and the last visible position; the request for
        // that page is still bounded by the totalPage check in executeQuery.
        recycler.addOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page, int LastPos) {
                currentPage = current_page;
                scrollToPosition = LastPos;
                executeQuery(LOAD);
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = false;
        // Only the toolbar home arrow is handled here, by going back; other items fall through to
        // the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                flag = true;
                break;
        }
        return flag || super.onOptionsItemSelected(item);
    }

    private void executeQuery(int flag) {
        // Reset each call so no form from an earlier request is reused.
        formBody = null;
        if (flag == LOAD) {
            // Stops paging past the end: after a reply with total_pages 3, a scroll reporting page
            // 4 returns here without a request or a network check.
            if (currentPage <= totalPage) {
                formBody = new FormBody.Builder()
                        .add("action", "my_uploads_new")
                        .add("user_id", SharedPrefManager.getPrefVal(this, "user_id"))
                        .add("current_page", "" + currentPage);
                if (subject_id >= 0)
                    formBody.add("subject_id", "" + subject_id);
                Task = new CallAddr(this, CommonUtilities.getDomainOneUrl(this) + "/app/sas_wts_Services/k12_app_services_20.php", formBody, CommonUtilities.SERVICE_TYPE.MY_UPLOADS_NEW, this);
            } else return;
        }
        // When online, the error panel is hidden, the loading dialog is shown and the task runs;
        // when offline, Task is dropped and the no-network panel with its retry button is shown.
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            LoadMore = false;
            if (Task != null) {
                // Mode is ignored for VIEW_GONE; only the visibility change matters.
                toggleErrorLayout(CommonUtilities.error_view_states.VIEW_GONE, CommonUtilities.error_mode.NO_NETWORK_LAYOUT, "", "", "", this, null);
                CommonUtilities.showLoading(this, Task, "Loading...", false, false);
                Task.execute();
            }
        } else {
            Task = null;
            toggleErrorLayout(CommonUtilities.error_view_states.VIEW_VISIBLE, CommonUtilities.error_mode.NO_NETWORK_LAYOUT, "", "", "", this, null);
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE type) {
        // The loading dialog is closed before the reply is inspected, so it also closes on errors.
        CommonUtilities.hideLoading();
        switch (type) {
            case MY_UPLOADS_NEW:
                if (CommonUtilities.checkSuccess(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONArray array = jsonObject.getJSONArray("details");
                        // Server paging values replace the local ones, so the next scroll's
                        // currentPage <= totalPage check uses the server's page count.
                        totalPage = jsonObject.getInt("total_pages");
                        currentPage = jsonObject.getInt("current_page");
                        for (int i = 0; i < array.length(); i++) {
                            jsonObject = array.getJSONObject(i);
                            MyUploadsHandler uploadsHandler = new MyUploadsHandler();
                            SubjectHandler subjectHandler = new SubjectHandler();
                            // Every field is optional and set only when its key is present;
                            // numeric fields are read with getInt and stored as strings.
                            if (jsonObject.has("lot_id"))
                                uploadsHandler.setLot_id("" + jsonObject.getInt("lot_id"));
                            if (jsonObject.has("product_id"))
                                uploadsHandler.setProduct_id("" + jsonObject.getInt("product_id"));
                            if (jsonObject.has("order_id"))
                                uploadsHandler.setOrder_id("" + jsonObject.getInt("order_id"));
                            if (jsonObject.has("test_name"))
                                uploadsHandler.setTest_name(jsonObject.getString("test_name"));

                            if (jsonObject.has("total_sheets"))
                                uploadsHandler.setTotal_sheets("" + jsonObject.getInt("total_sheets"));
                            if (jsonObject.has("status"))
                                uploadsHandler.setStatus(jsonObject.getString("status"));
                            if (jsonObject.has("test_id"))
                                uploadsHandler.setTest_id("" + jsonObject.getInt("test_id"));
                            // The subject id and name are copied into a SubjectHandler that is
                            // appended to subjects, letting filterList also match subjects that
                            // appear in replies.
                            if (jsonObject.has("subject_id")) {
                                uploadsHandler.setSubject_id("" + jsonObject.getInt("subject_id"));
                                subjectHandler.setSubject_id(uploadsHandler.getSubject_id());
                            }
                            if (jsonObject.has("subject_name")) {
                                uploadsHandler.setSubject_name(jsonObject.getString("subject_name"));
                                subjectHandler.setSubject_name(uploadsHandler.getSubject_name());
                            }
                            if (jsonObject.has("test_date"))
                                uploadsHandler.setTest_date(jsonObject.getString("test_date"));
                            if (jsonObject.has("subject_image"))
                                subjectHandler.setImage_path(jsonObject.getString("subject_image"));
                            if (jsonObject.has("topic_name"))
                                uploadsHandler.setTopic_name(jsonObject.getString("topic_name"));

                            if (jsonObject.has("topic_id"))
                                uploadsHandler.setTopic_ic("" + jsonObject.getInt("topic_id"));

                            if (jsonObject.has("que_count"))
                                uploadsHandler.setQue_count("" + jsonObject.getInt("que_count"));

                            list.add(uploadsHandler);
                            subjects.add(subjectHandler);
                        }
                        // A new adapter is built over the whole accumulated list for every page
                        // that returns rows. SetAdapter swaps it in over the shown rows, so the
                        // list keeps its scroll position.
                        if (list.size() > 0)
                            SetAdapter(list);
                    } catch (Exception e) {
                        // A parsing failure leaves rows read before the failing element in list,
                        // but SetAdapter is not called for this page.
                        CommonUtilities._Log(CommonUtilities.logs.e, "Error", Log.getStackTraceString(e));
                    }
                } else if (CommonUtilities.checkSuccessZeroCase(result)) {   //set blank
                    // An empty result with nothing listed shows the panel in NOTHING mode (message
                    // only); with rows already listed, the message goes to a snackbar and the rows
                    // stay.
                    if (list.size() == 0)
                        toggleErrorLayout(CommonUtilities.error_view_states.VIEW_VISIBLE, CommonUtilities.error_mode.NOTHING, "", CommonUtilities.checkErrorMessage(result), "", this, null);
                    else
                        toggleErrorLayout(CommonUtilities.error_view_states.VIEW_SET_ALREADY_SHOW_SNACK, CommonUtilities.error_mode.NOTHING, "", CommonUtilities.checkErrorMessage(result), "", this, null);
                } else { //something went wrong

                    // Any other failure shows the something-went-wrong panel when nothing is
                    // listed, otherwise a snackbar over the current rows.
                    if (list.size() == 0)
                        toggleErrorLayout(CommonUtilities.error_view_states.VIEW_VISIBLE, CommonUtilities.error_mode.SOMETHING_WENT_WRONG_LAYOUT, "", CommonUtilities.checkErrorMessage(result), "", this, null);
                    else
                        toggleErrorLayout(CommonUtilities.error_view_states.VIEW_SET_ALREADY_SHOW_SNACK, CommonUtilities.error_mode.NOTHING, "", CommonUtilities.checkErrorMessage(result), "", this, null);
                }
                break;
        }
    }


    /**
     * Builds a fresh MyUploadsAdapter over the given list each time; the activity is set as its
     * click listener so taps arrive in itemClicked with positions into that list.
     */
    private void SetAdapter(List<MyUploadsHandler> list) {
        adapter = new MyUploadsAdapter(list, this);
        recycler.swapAdapter(adapter, false);
        adapter.setClickListener(this);
    }

    public void setLastItemSpace() {
        // getDimension returns the dimen already converted to pixels, and the cast drops the
        // fraction; each call adds another decoration, so the bottom space stacks if it is called
        // more than once.
        float bottomOffsetDpInPixel = getResources().getDimension(R.dimen.bottom_offset_dp);
        CommonUtilities.BottomOffsetDecoration bottomOffsetDecoration
                = new CommonUtilities.BottomOffsetDecoration((int) bottomOffsetDpInPixel);
        recycler.addItemDecoration(bottomOffsetDecoration);
    }

    @Override
    public void itemClicked(View view, int pos) {
        Intent i = new Intent(MyUploadsActivity.this, TestPhasesTabs.class);
        i.putExtra("test_name", list.get(pos).getTest_name());
        i.putExtra("test_id", Integer.parseInt(list.get(pos).getTest_id()));
        i.putExtra("lot_id", Integer.parseInt(list.get(pos).getLot_id()));
        i.putExtra("topic_name", list.get(pos).getTopic_name());
        i.putExtra("topic_id", list.get(pos).getTopic_ic());
        i.putExtra("que_count", Integer.parseInt(list.get(pos).getQue_count()));
        i.putExtra("phase", "Result Available");
        SharedPrefManager.setPrefVal(MyUploadsActivity.this, "topic_name", list.get(pos).getTopic_name());
        startActivity(i);
    }

    /**
     * Adds one mini button per database subject, labelled with its name. Its icon is loaded by
     * Glide at 30 by 30 and set only when the image is ready, so a button can show no icon until
     * then. A tap filters by the label text and closes the menu without animation.
     */
    private void setupFab() {
        if (dbHelper == null)
            dbHelper = CommonUtilities.getDBObject(MyUploadsActivity.this);
        subjects = dbHelper.getSubjects();
        for (final SubjectHandler handler : subjects) {
            final FloatingActionButton fab = new FloatingActionButton(this);
            fab.setButtonSize(FloatingActionButton.SIZE_MINI);
            fab.setLabelText(handler.getSubject_name());
            Glide.with(this).load(handler.getImage_path()).override(30, 30)
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            fab.setImageDrawable(resource);
                        }
                    });
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    filterList(fab.getLabelText());
                    fabMenu.close(false);
                }
            });
            fabMenu.addMenuButton(fab);
        }

        fabMenu.setIconAnimated(false);
        // The menu toggle drives dull_shadow: visible while open, gone when closed.
        fabMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {

            @Override
            public void onMenuToggle(boolean b) {
                if (b)
                    dull_shadow.setVisibility(View.VISIBLE);
                else
                    dull_shadow.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Maps a button label back to a subject id by comparing names case-insensitively; if several
     * entries match, the last one in subjects wins.
     */
    private void filterList(String labelText) {
        String id = "";
        for (SubjectHandler handler : subjects) {
            if (handler.getSubject_name().equalsIgnoreCase(labelText)) {
                id = handler.getSubject_id();
            }
        }
        // A click on the subject already applied does nothing. Otherwise, say from no filter (-1)
        // to a subject with id 7, paging resets to 1, the list is emptied and an empty adapter is
        // shown, and page one is requested with subject_id 7.
        if (!id.isEmpty() && subject_id != Integer.parseInt(id)) {
            subject_id = Integer.parseInt(id);
            currentPage = 1;
            totalPage = 1;
            list.clear();
            SetAdapter(list);
            executeQuery(LOAD);
            // The old scroll listener is removed and a new one attached after the request, so the
            // next page number comes from a new listener instance rather than one that has already
            // counted pages.
            recycler.clearOnScrollListeners();
            setUpOnScrollListener();
        }
    }

    /**
     * Removes duplicates by passing the subjects through a HashSet, so which entries count as
     * equal depends on SubjectsHandler's equals and hashCode, and the original order is not kept.
     */
    private List<SubjectsHandler> getUniqueSubjects(List<SubjectsHandler> subjects) {
        List<SubjectsHandler> list = new ArrayList<>();
        Set<SubjectsHandler> set = new HashSet<>();
        set.addAll(subjects);
        list.addAll(set);
        return list;
    }
}
