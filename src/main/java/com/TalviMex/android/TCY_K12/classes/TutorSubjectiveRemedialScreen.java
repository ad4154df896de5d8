/*
 * Shows the remedial tests linked to one taken test and opens each of them, either to generate and
 * start or resume it, or to see its analysis. onResume calls executeQuery, which posts the test
 * and attempt ids to the remedial service. getWebResponse turns the REMEDIAL_TESTWISE reply into
 * the model list shown by RemedialFragmentAdapter. A click on a row either asks the server for a
 * REMEDIAL_GENERATE, or opens GeneralAnalysisRemedial for a test already taken. The generate reply
 * then routes to a web test, a fresh start, or a resume of a locally saved attempt. Both requests
 * go to the same endpoint and are told apart by their action field.
 */
package com.TalviMex.android.TCY_K12.classes;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.adapters.RemedialFragmentAdapter;
import com.TalviMex.android.TCY_K12.adapters.TutorRemedialAdapter;
import com.TalviMex.android.TCY_K12.analytics.GeneralAnalysisRemedial;
import com.TalviMex.android.TCY_K12.database.DBHelper;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.model.RemedialListHandler;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.testplatform_new.TestInfo;
import com.TalviMex.android.TCY_K12.testplatform_new.TestPlatform;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.Constants;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TutorSubjectiveRemedialScreen extends AppCompatActivity implements OnWebServiceResult, View.OnClickListener,
        TutorRemedialAdapter.ClickListener, RemedialFragmentAdapter.ClickListener {

    /**
     * Hidden until a list loads; the empty text and the no-network image use the same area, and
     * the code shows one of the three at a time.
     */
    RecyclerView mRecycler;
    TextView no_item;
    ImageView no_network;
    DBHelper dbHelper;

    private RemedialListHandler handler;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Rows shown by the adapter. Click positions index straight into this list, so it must stay
     * the same list object the adapter was built with.
     */
    List<RemedialListHandler> model = new ArrayList<>();
    RemedialFragmentAdapter adapter;

    /**
     * The DBHelper used for every local table lookup in this class (test_json, resume_test,
     * ttaken_table).
     */
    DBHelper dbhelper;
    /**
     * test_id, ttakenid and category_id come from the launching intent and are sent with both
     * service calls. test_name is set on each row click and read later when the generate response
     * arrives.
     */
    private String test_id,ttakenid,category_id,test_name;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Reset on every creation, before super.onCreate, so the shared flag starts false while
        // this screen is open.
        Constants.isReloadRemedial = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remedial_subjective_tests);
        dbhelper = CommonUtilities.getDBObject(this);
        // These extras are read once here and are not checked; a missing extra stays null and goes
        // into the request form as is.
        test_id = getIntent().getStringExtra("test_id");
        ttakenid = getIntent().getStringExtra("ttakenId");
        category_id = getIntent().getStringExtra("main_cat_id");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle("Remedial Tests");
        setTitle("Remedial Tests");

        init();
    }

    /**
     * Binds the views and starts with the list hidden until the first response decides what to
     * show. The no-network image doubles as a retry button through onClick.
     */
    private void init() {
        dbHelper = CommonUtilities.getDBObject(this);
        mRecycler = (RecyclerView) findViewById(R.id.recycler_view);
        mRecycler.setVisibility(View.GONE);
        no_item = (TextView) findViewById(R.id.no_item);
        no_network = (ImageView) findViewById(R.id.no_network);
        no_network.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = false;
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                CommonUtilities.hideKeyboard(this);
                flag = true;
                break;
        }
        // Returns true only when Home was handled; every other menu item goes to the superclass.
        if (flag)
            return true;
        else
            return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Reloads the list every time the screen returns to the foreground, for example after a
        // remedial test opened from here is finished, so its new attempt status shows.
        super.onResume();
        executeQuery();
    }

    /**
     * Sends the remedial_testwise request when online and hides all three views while the loader
     * is up; getWebResponse later shows the right one. When offline it shows only the no-network
     * image, which retries on tap.
     */
    public void executeQuery() {
        if (NetworkStatus.getInstance(TutorSubjectiveRemedialScreen.this).isConnectedToInternet()) {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("action", "remedial_testwise");
            builder.add("ttakenid", ttakenid);
            builder.add("test_id", test_id);
            CallAddr callAddr = new CallAddr(this,
                    CommonUtilities.getDomainTwoUrl(this) + "/app/common_services/remedial_test_services.php", builder,
                    CommonUtilities.SERVICE_TYPE.REMEDIAL_TESTWISE, this);
            CommonUtilities.showLoading(this, null, "loading");
            mRecycler.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            no_item.setVisibility(View.GONE);
            callAddr.execute();
        } else {
            no_network.setVisibility(View.VISIBLE);
            mRecycler.setVisibility(View.GONE);
            no_item.setVisibility(View.GONE);
        }
    }

    @Override
    public void ItemClicked(View view, int position) {
        // Ignores clicks with a negative position or while the list is empty.
        if (model != null && position >= 0 && model.size() >= 1) {
            test_name = model.get(position).getTest_name();
            // Test not taken yet: ask the server to generate it
            if(model.get(position).getTtakenid().equalsIgnoreCase("") || model.get(position).getTtakenid().equalsIgnoreCase("0")) {
                if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                    FormBody.Builder builder = new FormBody.Builder();
                    // type is sent as "1", and both the user's beta_id and the original test's ids
                    // go with the subject, so the server can build the remedial test for that
                    // subject.
                    builder.add("action", "remedial_generate");
                    builder.add("user_id", SharedPrefManager.getPrefVal(this, "beta_id"));
                    builder.add("category_id", category_id);
                    builder.add("subject_id", model.get(position).getSubject_id());
                    builder.add("type", "1");
                    builder.add("ttakenid", ttakenid);
                    builder.add("test_id", test_id);
                    CallAddr callAddr = new CallAddr(this,
                            CommonUtilities.getDomainTwoUrl(this) + "/app/common_services/remedial_test_services.php", builder,
                            CommonUtilities.SERVICE_TYPE.REMEDIAL_GENERATE, this);
                    // The loader is hidden in the REMEDIAL_GENERATE branch of getWebResponse.
                    CommonUtilities.showLoading(this, null, "Please wait...");
                    callAddr.execute();
                } else {
                    CommonUtilities.showToast(this, "Please check your internet connection.");
                }
            }else {
                Intent intent = new Intent(this, GeneralAnalysisRemedial.class);
                // Sectional analysis is turned on only for more than one section. A missing
                // section_count is parsed as 0, so it gives false.
                if (model.get(position).getSection_count() > 1)
                    intent.putExtra("show_sectional_analysis", true);
                else
                    intent.putExtra("show_sectional_analysis", false);
                intent.putExtra("main_cat_name","");
                intent.putExtra("main_cat_id", category_id);
                intent.putExtra("boolFlag", false);
                intent.putExtra("testattempted", "");
                // Counts cached rows in test_json for this test and the current user_id. Both
                // values are quoted by sqlEscapeString, and any row found tells the analysis
                // screen that local data exists.
                if(dbhelper.getFullCount("test_json", "test_id = "+DatabaseUtils.sqlEscapeString(model.get(position).getTest_id())+" AND user_id = "+DatabaseUtils.sqlEscapeString(SharedPrefManager.getPrefVal(this,"user_id"))) > 0){
                    intent.putExtra("no_entry_in_database",false);
                }else{
                    intent.putExtra("no_entry_in_database",true);
                }
                intent.putExtra("test_name",test_name);
                intent.putExtra("date", model.get(position).getDate());
                // The row's own attempt id goes to the analysis screen, not the ttakenid this
                // screen was opened with.
                intent.putExtra("ttakenId", model.get(position).getTtakenid());
                intent.putExtra("isMock", model.get(position).getIsMock());
                intent.putExtra("lang", model.get(position).getLang());
                intent.putExtra("test_id", model.get(position).getTest_id());
                startActivity(intent);
            }
        }
    }

    @Override
    public void ItemClicked2(View view, int position) {
        // The layout manager exists only after the first successful list response. Until then a
        // scroll request is ignored.
        if (mLinearLayoutManager == null)
            return;
        if (model == null)
            return;
        // Scrolls only for positions above 1, so requests for the first two rows do nothing.
        if (model.size() > 0 && position > 1)
            mLinearLayoutManager.scrollToPosition(position);
    }


    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE service_type) {
        switch (service_type) {
            // Rebuilds the list from the testwise response. An empty body, success other than 1,
            // or any parse error each end with the list hidden and a message in no_item.
            case REMEDIAL_TESTWISE:
                CommonUtilities.hideLoading();
                if (response.isEmpty()) {
                    CommonUtilities.hideLoading();
                    mRecycler.setVisibility(View.GONE);
                    no_item.setText("An error occurred! Please try again.");
                    no_item.setVisibility(View.VISIBLE);
                    no_network.setVisibility(View.GONE);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getInt("success") == 1) {
                            mRecycler.setVisibility(View.VISIBLE);
                            no_item.setVisibility(View.GONE);
                            no_network.setVisibility(View.GONE);

                            // The list is cleared before it is filled, because every onResume
                            // reloads it and would otherwise add the rows again.
                            model.clear();
                            JSONArray jArray = jsonObject.getJSONArray("data");
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject jObj = jArray.getJSONObject(i);
                                RemedialListHandler mModel = new RemedialListHandler();
                                // test_name and subject_id are required, so a row without them
                                // throws and the whole response falls to the generic error below.
                                // Every other key has a default when it is absent.
                                mModel.setTest_name(jObj.getString("test_name"));
                                mModel.setSubject_id(jObj.getString("subject_id"));
                                mModel.setTotal_questions(jObj.has("total_questions")?jObj.getInt("total_questions"):0);
                                mModel.setTotal_time(jObj.has("total_time")?jObj.getInt("total_time"):0);
                                mModel.setTest_id(jObj.has("test_id")?jObj.getString("test_id"):"");
                                mModel.setTtakenid(jObj.has("ttakenid")?jObj.getString("ttakenid"):"0");
                                mModel.setWeak_topics(jObj.has("weak_topics") ? jObj.getString("weak_topics") : "");
                                mModel.setSection_count(jObj.has("section_count")?jObj.getInt("section_count"):0);
                                mModel.setCategory_name(jObj.has("category_name")?jObj.getString("category_name"):"");
                                mModel.setLang(jObj.has("lang")?jObj.getInt("lang"):0);
                                mModel.setIsMock(jObj.has("isMock")?jObj.getInt("isMock"):0);
                                mModel.setDate(jObj.has("date")?jObj.getString("date"):"Aug 24, 2018");
                                model.add(mModel);
                            }

                            try {
                                // A new adapter and layout manager are created on each successful
                                // load, and the 2 passed to the adapter picks its mode. Setup
                                // errors are only logged, which leaves the list visible but
                                // possibly empty.
                                adapter = new RemedialFragmentAdapter(this, model,2);
                                adapter.SetClickListener(this);
                                mRecycler.setAdapter(adapter);
                                mLinearLayoutManager = new LinearLayoutManager(this);
                                mRecycler.setLayoutManager(mLinearLayoutManager);
                            } catch (Exception e) {
                                CommonUtilities._Log(CommonUtilities.logs.e, "remedialFragment=", e.toString());
                            }
                        } else {
                            // For success other than 1, checkErrorMessage picks the message to
                            // show from the raw response.
                            no_item.setText(CommonUtilities.checkErrorMessage(response));
                            no_item.setVisibility(View.VISIBLE);
                            mRecycler.setVisibility(View.GONE);
                            no_network.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        mRecycler.setVisibility(View.GONE);
                        no_item.setText("An error occurred! Please try again.");
                        no_item.setVisibility(View.VISIBLE);
                        no_network.setVisibility(View.GONE);
                    }
                }
                break;
            // Handles the reply to a row click. Connectivity is checked again, and a reply with
            // success 0 only shows the server's message.
            case REMEDIAL_GENERATE:
                CommonUtilities.hideLoading();
                if (!NetworkStatus.getInstance(this).isConnectedToInternet()) {
                    CommonUtilities.showToast(this, "Please check your internet connection.");
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("success") == 0) {
                        CommonUtilities.showToast(this, CommonUtilities.checkErrorMessage(response));
                        return;
                    }
                    // handle 0 means the test runs in a web page: the server's html_link, the new
                    // ttaken_id and the optional is_header flag (default 0) go to
                    // TestPlatformWebView.
                    if (jsonObject.getInt("handle") == 0) {
                        Intent intent = new Intent(this, TestPlatformWebView.class);
                        intent.putExtra("test_id", jsonObject.getString("test_id"));
                        intent.putExtra("ttakenId", jsonObject.getString("ttaken_id"));
                        intent.putExtra("cat_id", category_id);
                        intent.putExtra("test_name", test_name);
                        intent.putExtra("url", jsonObject.getString("html_link"));
                        intent.putExtra("is_header", jsonObject.has("is_header") ? jsonObject.getInt("is_header") : 0);
                        startActivity(intent);
                    } else {
                        // For native tests, the resume_test table decides start or resume. The
                        // lookup matches test_id with LIKE and uses the sas_linked_id preference
                        // as the user, not user_id as the analysis check does.
                        if (dbhelper.getFullCount("resume_test", "test_id like " + DatabaseUtils.sqlEscapeString(jsonObject.getString("test_id")) + " AND user_id = " + DatabaseUtils.sqlEscapeString(SharedPrefManager.getPrefVal(this, "sas_linked_id"))) <= 0) {
                            // The category is saved to preferences before TestInfo opens, and the
                            // intent carries "Start" and came_from_sas 1.
                            SharedPrefManager.setPrefVal(this, "main_cat_id", category_id);
                            Intent intent = new Intent(this, TestInfo.class);
                            intent.putExtra("btn", "Start");
                            intent.putExtra("test_id", jsonObject.getString("test_id"));
                            intent.putExtra("isMock", jsonObject.getInt("isMock"));
                            intent.putExtra("lang", jsonObject.getInt("lang"));
                            intent.putExtra("ttakenId", jsonObject.getString("ttaken_id"));
                            intent.putExtra("handle", jsonObject.getInt("handle"));
                            intent.putExtra("test_name", test_name);
                            intent.putExtra("came_from_sas", 1);
                            intent.putExtra("main_cat_id", category_id);
                            startActivity(intent);
                        } else {
                            // A saved attempt exists, so its stored language and local attempt id
                            // are read. The attempt id comes from ttaken_table rather than the
                            // server's ttaken_id, so the resume continues the saved attempt.
                            String lang = dbhelper.getValue("resume_test", "language", "test_id like " + DatabaseUtils.sqlEscapeString(jsonObject.getString("test_id")) + " AND user_id = " + DatabaseUtils.sqlEscapeString(SharedPrefManager.getPrefVal(this, "sas_linked_id")));
                            CommonUtilities._Log(CommonUtilities.logs.e, "language_adapter", "language= " + lang);

                            String test_ttakenId = dbhelper.getValue("ttaken_table", "ttakenId", "test_id = " + DatabaseUtils.sqlEscapeString(jsonObject.getString("test_id")) + " AND user_id = " + DatabaseUtils.sqlEscapeString(SharedPrefManager.getPrefVal(this, "sas_linked_id")));
                            CommonUtilities._Log(CommonUtilities.logs.e, "resume", "ttakenid= " + test_ttakenId);

                            Intent i = new Intent(this, TestPlatform.class);
                            i.putExtra("main_cat_id", category_id);
                            i.putExtra("main_cat_name", jsonObject.has("category_name") ? jsonObject.getString("category_name") : "");
                            i.putExtra("ttakenId", test_ttakenId);
                            i.putExtra("btn", "Resume");
                            i.putExtra("testattempted", "");
                            // languageFlag is true only when the stored language is "english", in
                            // any case; every other value gives false.
                            if (lang.equalsIgnoreCase("english"))
                                i.putExtra("languageFlag", true);
                            else
                                i.putExtra("languageFlag", false);
                            i.putExtra("test_id", jsonObject.getString("test_id"));
                            i.putExtra("boolFlag", true);
                            i.putExtra("no_entry_in_database", false);
                            i.putExtra("came_from_sas", 1);
                            i.putExtra("test_name", test_name);
                            i.putExtra("handle", jsonObject.getInt("handle"));
                            i.putExtra("isMock", jsonObject.getInt("isMock"));
                            i.putExtra("lang", jsonObject.getInt("lang"));
                            // The date extra is today's date in English month-abbreviation form,
                            // built on the device, not taken from the server.
                            i.putExtra("date", new SimpleDateFormat("MMM-dd,yyyy", Locale.ENGLISH).format(new Date()));
                            startActivity(i);
                        }
                    }
                } catch (JSONException je) {
                    // Only JSON errors, such as a missing success, handle, test_id, isMock or lang
                    // key, show a toast. Other exceptions are only logged.
                    CommonUtilities._Log(CommonUtilities.logs.e, "JSONException", "ex=" + je.toString());
                    CommonUtilities.showToast(this, "An error occurred! Please try again.");
                    je.printStackTrace();
                } catch (Exception e) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "Exception", "e=" + e.toString());
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the no-network image is wired to this listener. A tap retries the load when online,
        // and otherwise shows the connectivity toast again.
        if (id == no_network.getId()) {
            if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                executeQuery();
            } else {
                CommonUtilities.showToast(this, "Please check your internet connection.");
            }
        }

    }
}
