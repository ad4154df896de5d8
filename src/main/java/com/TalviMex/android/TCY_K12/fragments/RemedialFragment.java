/*
 * Lists remedial tests fetched page by page from a remote service and starts a test when a row is
 * tapped. getProductList raises current_page and posts a "remedial_overall" request, and
 * getWebResponse passes the reply to setResult. setResult appends the page's rows to model and
 * refreshes one shared adapter. The scroll listener asks for the next page once the last row
 * shows, but only while LoadMore is true and total_page exceeds current_page. A row tap posts
 * "remedial_generate", and the reply opens a web test, a test info screen, or a resumed test,
 * depending on "handle" and on rows in the local database. current_page, total_page, LoadMore and
 * isNoNetworkClick are shared between these methods, and the first page is fetched only when a
 * caller invokes getProductList.
 */
package com.TalviMex.android.TCY_K12.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.adapters.RemedialFragmentAdapter;
import com.TalviMex.android.TCY_K12.classes.TestPlatformWebView;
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

/*******
 * This Fragment is used to show list of test created against all the practise test given
 *********/

public class RemedialFragment extends Fragment implements OnWebServiceResult, RemedialFragmentAdapter.ClickListener, View.OnClickListener {
    /**
     * Rows from every page loaded so far, in arrival order; the adapter shows this same list, so
     * changes made here appear after notifyDataSetChanged.
     */
    List<RemedialListHandler> model = new ArrayList<>();
    View root;
    String test_name, category_id, category_name;
    RemedialFragmentAdapter adapter;
    RecyclerView mRecycler;
    TextView no_item;
    RelativeLayout parent;
    /**
     * This blocks duplicate page requests. It is set false when a request is sent and true again
     * when the reply reports more pages or a later page fails.
     */
    boolean LoadMore = true;
    DBHelper dbHelper;
    /**
     * current_page is the last page asked for; it is raised before each request and then replaced
     * by the server's value. total_page comes from the last good reply. The other three hold the
     * scroll listener's latest layout readings.
     */
    int current_page = 0, total_page = 0, visibleItemCount = 0, totalItemCount = 0, pastVisiblesItems = 0;
    private LinearLayoutManager mLinearLayoutManager;
    private RemedialListHandler handler;
    /**
     * Set by a retry tap. The next request then shows the full-screen loader without clearing the
     * list, and setResult hides the loader and clears the flag.
     */
    private boolean isNoNetworkClick;
    ImageView no_network;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        root = inflater.inflate(R.layout.remedial_fragment, container, false);
        dbHelper = CommonUtilities.getDBObject(getActivity());
        mRecycler = root.findViewById(R.id.exam_level);
        // Drops rows from an earlier view so the new list starts empty; current_page is not reset
        // here.
        model.clear();
        mRecycler.setVisibility(View.GONE);
        parent = root.findViewById(R.id.parent);
        no_item = root.findViewById(R.id.no_item);
        no_network = root.findViewById(R.id.no_network);
        no_network.setOnClickListener(this);
        return root;
    }

    /**
     * Despite its name it sets the counter, so the next getProductList asks for the page after it;
     * getCurrentPage(0) makes the next request ask for page 1.
     */
    public void getCurrentPage(int current_page) {

        CommonUtilities._Log(CommonUtilities.logs.e, "getCurrentPage", "onRestart current_page=" + current_page);
        this.current_page = current_page;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    public void getProductList(Context context, String category_name, String category_id) {
        // Without a context neither the preferences nor the connectivity check can be read, so
        // nothing is sent.
        if (context == null) {
            return;
        }
        this.category_name = category_name;
        this.category_id = category_id;
        if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("action", "remedial_overall");
            builder.add("user_id", SharedPrefManager.getPrefVal(context, "beta_id"));
            // The counter is raised before sending: from 0 the request carries current_page "1",
            // and from 2 it carries "3".
            current_page = current_page + 1;
            builder.add("current_page", String.valueOf(current_page));
            builder.add("category_id", category_id);

            CallAddr log = new CallAddr(context, CommonUtilities.getDomainTwoUrl(getActivity()) + "/app/common_services/remedial_test_services.php", builder, CommonUtilities.SERVICE_TYPE.REMEDIAL_OVERALL, this);

            // After a retry tap the list is hidden but model is kept. Page 1 clears model so a
            // reload starts fresh, and later pages keep the list visible while the loader shows.
            if (isNoNetworkClick) {
                mRecycler.setVisibility(View.GONE);
                no_network.setVisibility(View.GONE);
                no_item.setVisibility(View.GONE);
                /*Start Loading Animation*/
                try {
                    CommonUtilities.showLoading(getContext(), null, "loading", false, false);
                } catch (Exception e) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "anim=", e.toString());

                }
            } else {
                if (current_page == 1) {
                    model.clear();
                    mRecycler.setVisibility(View.GONE);
                    no_network.setVisibility(View.GONE);
                    no_item.setVisibility(View.GONE);
                    /*Start Loading Animation*/
                    try {
                        CommonUtilities.showLoading(getContext(), null, "loading", false, false);
                    } catch (Exception e) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "anim=", e.toString());
                    }
                } else if (current_page > 1) {
                    mRecycler.setVisibility(View.VISIBLE);
                    no_network.setVisibility(View.GONE);
                    no_item.setVisibility(View.GONE);
                    /*Start Loading Animation*/
                    try {
                        CommonUtilities.showLoading(context, null, "Loading", false, false);
                    } catch (Exception e) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "animBottom=", e.toString());
                    }
                }
            }
            // Paging is blocked before the request goes out, so further scroll events cannot send
            // a duplicate while this one is pending.
            LoadMore = false;
            log.execute();
        } else {
            // Offline the counter is not raised, so the next attempt asks for the same page
            // number.
            CommonUtilities.noNetwork(parent);
            no_network.setVisibility(View.VISIBLE);
            mRecycler.setVisibility(View.GONE);
            no_item.setVisibility(View.GONE);
            CommonUtilities.hideLoading();

        }

    }

    /**
     * Only downward scrolls are checked. The last row counts as visible when visible rows plus the
     * first visible position reach the total; 5 visible rows starting at position 15 of 20 give 20
     * >= 20, which triggers a request.
     */
    RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            //check for scroll down
            if (dy > 0) {
                visibleItemCount = mLinearLayoutManager.getChildCount();
                totalItemCount = mLinearLayoutManager.getItemCount();
                pastVisiblesItems = mLinearLayoutManager.findFirstVisibleItemPosition();
                if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {

                        // Both checks are needed: LoadMore stops a second request while one is
                        // pending, and the page test stops requests once the last page has
                        // arrived.
                        if (LoadMore && (total_page > current_page)) {

                            CommonUtilities._Log(CommonUtilities.logs.e, "scroll=", "c=" + current_page + "t=" + total_page);
                            getProductList(getActivity(), category_name, category_id);
                        }
                    }
                } else {
                    CommonUtilities.showSnack(parent, getString(R.string.error_connectivity_details));
                }
            }

        }
    };

    @Override
    public void ItemClicked(View caller, int position) {
        // The tapped row's test_name is kept because the screen opened from the reply needs it.
        // The row's subject_id and type "2" ask the service to generate a test for that subject.
        if (model != null && position >= 0 && model.size() >= 1) {
            test_name = model.get(position).getTest_name();
            if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("action", "remedial_generate");
                builder.add("user_id", SharedPrefManager.getPrefVal(getActivity(), "beta_id"));
                builder.add("category_id", category_id);
                builder.add("subject_id", model.get(position).getSubject_id());
                builder.add("type", "2");

                CallAddr log = new CallAddr(getActivity(), CommonUtilities.getDomainTwoUrl(getActivity()) + "/app/common_services/remedial_test_services.php", builder, CommonUtilities.SERVICE_TYPE.REMEDIAL_GENERATE, this);
                CommonUtilities.showLoading(getActivity(), null, "Please wait...", false, false);

                log.execute();
            } else {
                CommonUtilities.noNetwork(parent);
            }
        }


    }

    @Override
    public void ItemClicked2(View caller, int position) {
        // The layout manager exists only after the first page has been shown, so before that this
        // does nothing; positions 0 and 1 are never scrolled to.
        if(mLinearLayoutManager==null)
            return;
        if(model==null)
            return;
        if (model != null && model.size()>0 && position>1) {
            mLinearLayoutManager.scrollToPosition(position);
        }
    }

    @Override
    public void getWebResponse(final String result, CommonUtilities.SERVICE_TYPE service_type) {

        // An empty reply counts as an error for both request types. For a later page of the list
        // the counter steps back and paging is enabled again, so the next scroll asks for that
        // page again; otherwise an error message shows in place of the list.
        if (result.isEmpty() && service_type == CommonUtilities.SERVICE_TYPE.REMEDIAL_OVERALL && current_page > 1) {
            CommonUtilities.hideLoading();
            --current_page;
            LoadMore = true;
            CommonUtilities.showSnack(parent, "An error occurred! Please try again.");
        } else if (result.isEmpty()) {
            try {
                /*Stop Loading Animation*/
                CommonUtilities.hideLoading();
            } catch (Exception e) {
                CommonUtilities._Log(CommonUtilities.logs.e, "anim=", e.toString());
            }
            parent.setVisibility(View.VISIBLE);
            mRecycler.setVisibility(View.GONE);
            no_item.setText("An error occurred! Please try again.");
            no_item.setVisibility(View.VISIBLE);
        } else {
            switch (service_type) {
                case REMEDIAL_OVERALL:
                    setResult(result, service_type);
                    break;
                case REMEDIAL_GENERATE:
                    CommonUtilities.hideLoading();
                    // The reply may arrive after the fragment has left its activity, and every
                    // step below needs that activity.
                    if (getActivity() == null) return;
                    if (!NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                        CommonUtilities.showSnack(parent, getActivity().getString(R.string.error_connectivity_details));
                        return;
                    }

                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // A reply with success 0 shows the server's message and breaks out of the
                        // switch, so isReloadRemedial stays unchanged.
                        if (jsonObject.getInt("success") == 0) {
                            CommonUtilities.showSnack(parent, CommonUtilities.checkErrorMessage(result));
                            break;
                        } else if (jsonObject.getInt("handle") == 0) {
                            //  it means Url is coming and we have to web view activity

                            Intent intent = new Intent(getActivity(), TestPlatformWebView.class);
                            intent.putExtra("test_id", jsonObject.getString("test_id"));
                            intent.putExtra("ttakenId", jsonObject.getString("ttaken_id"));
                            intent.putExtra("cat_id", category_id);
                            intent.putExtra("test_name", test_name);
                            intent.putExtra("url", jsonObject.getString("html_link"));
                            getActivity().startActivity(intent);

                        } else {

                            // Counts saved resume rows for this test and the stored sas_linked_id;
                            // both values go through sqlLiteral so they are quoted in the WHERE
                            // clause. No rows starts the test fresh and any row resumes it.
                            int resumeCheck = dbHelper.getFullCount("resume_test", "test_id like " + sqlLiteral(jsonObject.getString("test_id")) + " AND user_id = " + sqlLiteral(SharedPrefManager.getPrefVal(getActivity(), "sas_linked_id")));
                            CommonUtilities._Log(CommonUtilities.logs.e, "RF", "resumeCheck= " + resumeCheck);

                            if (resumeCheck <= 0) {
                                SharedPrefManager.setPrefVal(getActivity(), "main_cat_id", category_id);
                                Intent resume_intent = new Intent(getActivity(), TestInfo.class);

                                resume_intent.putExtra("btn", "Start");
                                resume_intent.putExtra("test_id", jsonObject.getString("test_id"));
                                resume_intent.putExtra("isMock", jsonObject.getInt("isMock"));
                                resume_intent.putExtra("lang", jsonObject.getInt("lang"));
                                resume_intent.putExtra("handle", jsonObject.getInt("handle"));
                                resume_intent.putExtra("ttakenId", jsonObject.getString("ttaken_id"));
                                resume_intent.putExtra("test_name", test_name);
                                resume_intent.putExtra("main_cat_id", category_id);
                                resume_intent.putExtra("came_from_sas", 1);
                                getActivity().startActivity(resume_intent);

                            } else {
                                // Resuming uses the language and ttakenId saved locally, not the
                                // ttaken_id in the reply. languageFlag is true only when the saved
                                // language is "english" in any letter case.
                                String getLanguage = dbHelper.getValue("resume_test", "language", "test_id like " + sqlLiteral(jsonObject.getString("test_id")) + " AND user_id = " + sqlLiteral(SharedPrefManager.getPrefVal(getActivity(), "sas_linked_id")));
                                CommonUtilities._Log(CommonUtilities.logs.e, "language_adapter", "language= " + getLanguage);

                                String jsonTtaken = dbHelper.getValue("ttaken_table", "ttakenId", "test_id = " + sqlLiteral(jsonObject.getString("test_id")) + " AND user_id = " + sqlLiteral(SharedPrefManager.getPrefVal(getActivity(), "sas_linked_id")));
                                CommonUtilities._Log(CommonUtilities.logs.e, "resume", "ttakenid= " + jsonTtaken + "  jsonTtaken=" + jsonObject.getString("ttaken_id"));

                                SharedPrefManager.setPrefVal(getActivity(), "main_cat_id", category_id);
                                Intent resume_intent = new Intent(getActivity(), TestPlatform.class);

                                resume_intent.putExtra("main_cat_id", category_id);
                                resume_intent.putExtra("main_cat_name", category_name);
                                resume_intent.putExtra("ttakenId", jsonTtaken);
                                resume_intent.putExtra("btn", "Resume");
                                resume_intent.putExtra("testattempted", "");
                                if (getLanguage.equalsIgnoreCase("english"))
                                    resume_intent.putExtra("languageFlag", true);
                                else
                                    resume_intent.putExtra("languageFlag", false);
                                resume_intent.putExtra("test_id", jsonObject.getString("test_id"));
                                resume_intent.putExtra("boolFlag", true);
                                resume_intent.putExtra("no_entry_in_database", false);
                                resume_intent.putExtra("test_name", test_name);
                                resume_intent.putExtra("isMock", jsonObject.getInt("isMock"));
                                resume_intent.putExtra("lang", jsonObject.getInt("lang"));
                                resume_intent.putExtra("handle", jsonObject.getInt("handle"));
                                resume_intent.putExtra("came_from_sas", 1);
                                // The date uses English month abbreviations in the pattern
                                // MMM-dd,yyyy, so the month is always a three-letter English name
                                // whatever the device locale.
                                resume_intent.putExtra("date", new SimpleDateFormat("MMM-dd,yyyy", Locale.ENGLISH).format(new Date()));
                                getActivity().startActivity(resume_intent);
                            }
                        }

                        // This is reached only after one of the three test screens has been
                        // started; a JSON error skips it.
                        Constants.isReloadRemedial = true;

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

    }


    /**
     * String.valueOf turns null into the text null, and sqlEscapeString wraps the value in single
     * quotes and doubles each quote inside, so O'Neil becomes 'O''Neil'.
     */
    private static String sqlLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    private void setResult(String result, CommonUtilities.SERVICE_TYPE service_type) {

        try {

            /*Stop Loading Animation*/
            if (isNoNetworkClick) {
                isNoNetworkClick = false;
                try {
                    CommonUtilities.hideLoading();
                } catch (Exception e) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "anim=", e.toString());
                }
            } else if (current_page == 1) {
                try {
                    CommonUtilities.hideLoading();
                } catch (Exception e) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "anim=", e.toString());
                }
            } else if (current_page > 1) {
                try {
                    CommonUtilities.hideLoading();
                } catch (Exception e) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "animBottom=", e.toString());
                }
            }


            // create jsonObject
            JSONObject jsonObject = new JSONObject(result);

            // get response
            int success = jsonObject.getInt("success");

            // check response. A later page that fails keeps the list and can be asked for again.
            if (success == 0 && current_page > 1) {
                --current_page;
                LoadMore = true;
                CommonUtilities.showSnack(parent, jsonObject.getString("message"));
            } else if (success == 0) {
                no_item.setText(jsonObject.getString("message"));
                no_item.setVisibility(View.VISIBLE);
                mRecycler.setVisibility(View.GONE);
                parent.setVisibility(View.VISIBLE);
            } else {
                no_item.setVisibility(View.GONE);
                mRecycler.setVisibility(View.VISIBLE);
                // The server's page numbers replace the local counter, so paging follows the reply
                // even if it differs from the page asked for.
                current_page = jsonObject.getInt("current_page");
                total_page = jsonObject.getInt("total_pages");

                // get json array data
                JSONArray jsonArray = jsonObject.getJSONArray("data");

                // loop to store all items
                for (int index = 0; index < jsonArray.length(); index++) {
                    // get json data
                    JSONObject dataObject = jsonArray.getJSONObject(index);
                    handler = new RemedialListHandler();

                    // test_name, subject_id and weak_topics are required: a missing key throws and
                    // ends the loop, and rows already added stay in model. The other three fields
                    // default to 0 or an empty string.
                    handler.setTest_name(dataObject.getString("test_name"));
                    handler.setSubject_id(dataObject.getString("subject_id"));
                    handler.setWeak_topics(dataObject.getString("weak_topics"));
                    handler.setTotal_questions((dataObject.has("total_questions") ? dataObject.getInt("total_questions") : 0));
                    handler.setTotal_time((dataObject.has("total_time") ? dataObject.getInt("total_time") : 0));
                    handler.setTest_id((dataObject.has("test_id") ? dataObject.getString("test_id") : ""));

                    model.add(handler);
                }//end for loop

                try {
                    // The adapter over the full collected list is set once per view and then
                    // refreshed after every page, so earlier rows and the scroll position stay.
                    if (adapter != null && mRecycler.getAdapter() == adapter) {
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter = new RemedialFragmentAdapter(getActivity(), model, 0);
                        adapter.SetClickListener(this);
                        mRecycler.setAdapter(adapter);
                        // The scroll listener and layout manager are attached only when a new
                        // adapter is set, so a listener is added once per adapter.
                        mRecycler.addOnScrollListener(mScrollListener);
                        mLinearLayoutManager = new LinearLayoutManager(getActivity());
                        mRecycler.setLayoutManager(mLinearLayoutManager);
                    }
                } catch (Exception e) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "remedialFragment=", e.toString());

                }
                // With current_page 3 and total_page 3 LoadMore stays false, and scrolling stops
                // asking for pages.
                if (total_page > current_page) {
                    LoadMore = true;
                }

            }//end else
        } catch (JSONException e) {


            // After a parse error the list, the retry image and no_item all end up hidden, the
            // loader is closed, and the raw reply goes to the error report.
            no_item.setVisibility(View.VISIBLE);
            mRecycler.setVisibility(View.GONE);
            parent.setVisibility(View.VISIBLE);
            no_network.setVisibility(View.GONE);
            no_item.setVisibility(View.GONE);
            CommonUtilities.hideLoading();
            // Error occurred while retrieving data
            CommonUtilities.sendErrorReport(getActivity(), service_type, result, e);
        } catch (Exception e) {


            no_item.setVisibility(View.VISIBLE);
            mRecycler.setVisibility(View.GONE);
            parent.setVisibility(View.VISIBLE);
            no_network.setVisibility(View.GONE);
            no_item.setVisibility(View.GONE);
            CommonUtilities._Log(CommonUtilities.logs.e, "Excep", "=" + e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == no_network.getId()) {

            if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                // The counter steps back one so that the increment in getProductList asks for the
                // same page again. After a failed first page current_page is 1, drops to 0, and
                // page 1 is requested. From 0 it stays 0, which also gives page 1.
                if (current_page > 0) {//to overcome from second time click or load after it fails
                    current_page = current_page - 1;
                }
                isNoNetworkClick = true;
                getProductList(getActivity(), category_name, category_id);
            } else {
                CommonUtilities.noNetwork(parent);
            }
        }
    }
}
