/*
 * Shows a package's topics grouped by subject, one subject at a time, in a RecyclerView under a
 * custom toolbar. getPackTest posts the request, and the reply comes back through getWebResponse.
 * getWebResponse stores each subject's topic array in jarraylist and a summary header in
 * topHeader, then calls setlist(0). setlist turns one subject's topics into PackTestListHandler
 * rows and installs a new adapter. onClick maps a tapped tab view to its index and shows that
 * subject, and scrolling the list slides the toolbar out of view and back.
 */
package com.TalviMex.android.TCY_K12.classes;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.adapters.PackTestListAdapterNew;
import com.TalviMex.android.TCY_K12.listeners.HidingScrollListener;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.model.PackTestListHandler;
import com.TalviMex.android.TCY_K12.model.TestScreenHeader;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackTestListNew extends AppCompatActivity implements OnWebServiceResult, View.OnClickListener {
    RecyclerView recyclerView;
    CallAddr pack_test;
    ListView test_list;
    Toolbar mToolbar;
    JSONArray subarr;
    ImageView home;
    LinearLayout tabs;
    TextView text_header, attempted, total, pending, error;
    /**
     * Rows for the subject now on screen; each setlist call clears and refills it.
     */
    ArrayList<PackTestListHandler> model = new ArrayList<>();
    /**
     * One topics array per subject, in the order of the reply's "subjects" array, so index i is
     * the tab index that setlist and onClick use.
     */
    ArrayList<JSONArray> jarraylist = new ArrayList<>();
    /**
     * Tab views that onClick matches by id; position i must line up with jarraylist index i.
     */
    ArrayList<TextView> arrtext_view = new ArrayList<>();
    ArrayList<String> tab_txt = new ArrayList<>();
    /**
     * Summary headers handed to the adapter together with the rows.
     */
    ArrayList<TestScreenHeader> topHeader = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pack_test_list_new);
        initToolbar();
        initRecyclerView();

        CommonUtilities.changeStatusbar(PackTestListNew.this);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow acts like the back button, and every item still falls through
        // to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    LinearLayout mToolbarContainer;
    /**
     * Measured in onHide just before the animation, so the toolbar slides up by its full current
     * height.
     */
    int mToolbarHeight;

    /**
     * Installs the Toolbar as the action bar with a custom view inflated from action_bar, hides
     * the default title, and shows the selected package name from shared preferences as the header
     * text.
     */
    private void initToolbar() {

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        ViewGroup v = (ViewGroup) this.getLayoutInflater().inflate(R.layout.action_bar, null);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        Drawable upArrow = ContextCompat.getDrawable(PackTestListNew.this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        // SRC_ATOP tints only the arrow's drawn pixels white and leaves the transparent area
        // clear.
        upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setCustomView(v);
        // Looked up on the inflated custom view v, not the activity, because the header and home
        // views live in that layout.
        text_header = (TextView) v.findViewById(R.id.header_txt);
        text_header.setText(SharedPrefManager.getPrefVal(PackTestListNew.this, "selected_package"));
        home = (ImageView) v.findViewById(R.id.home);
        CommonUtilities.setTypeface(PackTestListNew.this, text_header,
                CommonUtilities.VIEW_TYPE.TEXTVIEW,
                CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);

        // Tapping the header text closes this screen.
        View.OnClickListener listener2 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        // The home icon opens B2CHomepage; CLEAR_TOP removes activities above an existing instance
        // in the task instead of stacking a new copy.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(PackTestListNew.this, B2CHomepage.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        };

        home.setOnClickListener(listener);
        text_header.setOnClickListener(listener2);

        CommonUtilities.changeStatusbar(PackTestListNew.this);
    }

    /**
     * Runs after initToolbar because the scroll callbacks move mToolbar; the list stays empty
     * until the web reply reaches getWebResponse.
     */
    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(PackTestListNew.this));
        getPackTest();
        recyclerView.addOnScrollListener(new HidingScrollListener(this) {
            @Override
            public void onMoved(int distance) {
                // While scrolling, the toolbar follows the list; for example, distance 40 moves it
                // 40 px up.
                mToolbar.setTranslationY(-distance);
            }

            @Override
            public void onShow() {
                // Eases the toolbar back to its resting position, slowing as it arrives.
                mToolbar.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
            }

            @Override
            public void onHide() {
                mToolbarHeight = mToolbar.getHeight();
                // Speeds the toolbar up as it leaves, moving it exactly its own height above the
                // top.
                mToolbar.animate().translationY(-mToolbarHeight).setInterpolator(new AccelerateInterpolator(2)).start();
            }
        });
    }

    /**
     * Builds a form POST with action topic_name plus the linked user, product and order ids from
     * preferences, and sends it only when a connection is present.
     */
    private void getPackTest() {

        FormBody.Builder fbody = new FormBody.Builder();
        fbody.add("action", "topic_name");
        fbody.add("user_id", SharedPrefManager.getPrefVal(PackTestListNew.this, "k12_linked_id"));
        fbody.add("product_id", SharedPrefManager.getPrefVal(PackTestListNew.this, "product_id"));
        fbody.add("order_id", SharedPrefManager.getPrefVal(PackTestListNew.this, "order_id"));
        CommonUtilities._Log(CommonUtilities.logs.e, "User_id", SharedPrefManager.getPrefVal(PackTestListNew.this, "k12_linked_id"));
        CommonUtilities._Log(CommonUtilities.logs.e, "product_id", SharedPrefManager.getPrefVal(PackTestListNew.this, "product_id"));
        CommonUtilities._Log(CommonUtilities.logs.e, "order_id", SharedPrefManager.getPrefVal(PackTestListNew.this, "order_id"));
        if (NetworkStatus.getInstance(PackTestListNew.this).isConnectedToInternet()) {
            pack_test = new CallAddr(PackTestListNew.this, CommonUtilities.getDomainOneUrl(PackTestListNew.this) + "/app/sas_wts_Services/k12_app_services_20.php", fbody, CommonUtilities.SERVICE_TYPE.PACK_TEST_LIST, PackTestListNew.this);
            // The loading indicator shown here is hidden as the first step of getWebResponse.
            CommonUtilities.showLoading(PackTestListNew.this, pack_test, "Loading List...", false, false);
            pack_test.execute();
        } else {
            // Without a connection no request is made, so the list stays empty.
            CommonUtilities.showDialog(PackTestListNew.this,
                    "Connectivity Error",
                    "Check your internet connection");
        }
    }

    /**
     * A success value of 0 means the server refused: the message is shown in a dialog, and also in
     * the error view if one is set. Otherwise the counts and subjects are read and subject 0 is
     * shown. Any exception, including one raised inside setlist, is caught and printed here.
     */
    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE type) {
        CommonUtilities.hideLoading();
        switch (type) {
            case PACK_TEST_LIST:
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("success") == 0) {
                        if (error != null) {
                            error.setText(json.getString("message")
                            );
                            error.setVisibility(View.VISIBLE);
                        }
                        CommonUtilities.showDialog(PackTestListNew.this, "", json
                                .getString("message"));

                    } else {


                        TestScreenHeader testScreenHeader = new TestScreenHeader();
                        testScreenHeader.setAttempted(json.getInt("attempted"));
                        testScreenHeader.setUnattempted(json.getInt("unattempted"));
                        testScreenHeader.setTotalTests(json.getInt("total_tests"));
                        subarr = json.getJSONArray("subjects");

                        // Cleared so that subject indices restart at 0 for this reply.
                        jarraylist.clear();
                        for (int i = 0; i < subarr.length(); i++) {

                            JSONObject sub = subarr.getJSONObject(i);

                            // Subject names are appended in reply order, matching the topic arrays
                            // added to jarraylist.
                            tab_txt.add(sub.getString("subject_name"));
                            JSONArray subjs = sub.getJSONArray("topics");
                            jarraylist.add(subjs);
                        }
                        testScreenHeader.setTabs_txt(tab_txt);
                        testScreenHeader.setTopicArr(jarraylist);
                        topHeader.add(testScreenHeader);
                        // Always opens on the first subject. An empty subjects array makes
                        // jarraylist.get(0) throw IndexOutOfBoundsException, which setlist does
                        // not catch and which ends in the catch block below.
                        setlist(0);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Rebuilds model from jarraylist at position, and each row records position as its selected
     * index. If a JSONException stops the loop partway, the rows parsed so far are kept and still
     * shown.
     */
    public void setlist(int position) {
        model.clear();
        try {
            JSONArray test = jarraylist.get(position);
            for (int i = 0; i < test.length(); i++) {
                JSONObject json = test.getJSONObject(i);
                PackTestListHandler handler = new PackTestListHandler();
                handler.setTopic_id(json.getLong("topic_id"));
                handler.setTopicName(json.getString("topic_name"));
                handler.setOnline(json.getInt("online_tests"));
                handler.setOffline(json.getInt("offline_tests"));
                handler.setAttempted(json.getInt("attempted_tests"));
                handler.setSubName(json.getString("sub_name"));
                handler.setSeletedpos(position);
                model.add(handler);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Each call sets a fresh adapter instead of notifying the old one.
        recyclerAdapter = new PackTestListAdapterNew(this, topHeader, model);
        recyclerView.setAdapter(recyclerAdapter);
    }

    PackTestListAdapterNew recyclerAdapter;

    /**
     * Scans every tab: the one whose id matches the tapped view gets white text and the selected
     * background and loads its subject via setlist, and all the others get dimmed text and the
     * unselected background.
     */
    @Override
    public void onClick(View v) {
        for (int i = 0; i < arrtext_view.size(); i++) {
            if (v.getId() == arrtext_view.get(i).getId()) {
                arrtext_view.get(i).setTextColor(Color.parseColor("#ffffff"));
                arrtext_view.get(i).setBackgroundResource(R.drawable.selected);
                setlist(i);
            } else {
                arrtext_view.get(i).setTextColor(Color.parseColor("#eeeeee"));
                arrtext_view.get(i).setBackgroundResource(
                        R.drawable.unselected_sub);
            }
        }
    }
}
