/*
 * Shows a tutor's upcoming tests as a paged list fetched from the server's combine_data service,
 * and opens a test screen when a row is tapped. executeQuery posts the current page number,
 * getWebResponse parses the reply into the list field and the adapter, and the scroll listener
 * asks for the next page once the last row comes into view. currentPage, totalPages and loading
 * are shared by these three paths, and a successful reply overwrites the page counters. A reply
 * for page 1 empties both the list field and the adapter's static list before the new rows are
 * appended to each.
 */
package com.TalviMex.android.TCY_K12.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.adapters.TutorAssignedAdapter;
import com.TalviMex.android.TCY_K12.backgroundservices.BackgroundUploading;
import com.TalviMex.android.TCY_K12.database.DBHelper;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.model.TutorAssignedBean;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.testplatform.ScoreCard;
import com.TalviMex.android.TCY_K12.testplatform_new.TestInfo;
import com.TalviMex.android.TCY_K12.testplatform_new.TestPlatform;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class TutorUpcomingFragment extends Fragment implements
        View.OnClickListener, OnWebServiceResult, TutorAssignedAdapter.ClickListener {
    /**
     * Root layout used as the anchor view for every snackbar message in this fragment.
     */
    LinearLayout parent;
    ImageView no_network;
    RecyclerView recyclerView;
    SearchView searchView;
    DBHelper dbhelper;
    TextView no_item_text;
    TutorAssignedAdapter adapter;
    /**
     * Holds the beans in the order they were parsed; ItemClicked reads list.get(position), so it
     * has to grow in step with the rows handed to adapter.addItem.
     */
    List<TutorAssignedBean> list = new ArrayList<>();
    ArrayList<TutorAssignedBean> model_filter = new ArrayList<>();
    LinearLayoutManager layoutManager;
    View view;
    /**
     * loading gates paging. The scroll listener clears it when it asks for the next page, and only
     * a parsed successful reply, or a failed reply for a later page, sets it again, so one scroll
     * burst sends at most one request.
     */
    int visibleItemCount = 0, totalItemCount = 0, pastVisiblesItems = 0;
    /**
     * Both counters come from the server's last successful reply; a failed reply for a later page
     * steps currentPage back by one so the same page is asked for again.
     */
    int totalPages = 1, currentPage = 1;
    boolean loading = true;

    /**
     * Acts only on downward scrolls; e.g. with 20 rows loaded, 8 on screen and the first visible
     * at position 12, 8 + 12 >= 20 means the last row is showing, so the next page is requested.
     */
    RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0) {
                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                if (loading) {
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                            // loading is cleared before the page check; when currentPage has
                            // already reached totalPages nothing is requested and loading stays
                            // false until a later reply sets it.
                            loading = false;
                            if (currentPage < totalPages) {
                                ++currentPage;
                                executeQuery();
                            }
                        } else {
                            // Offline here leaves loading set, so the next downward scroll to the
                            // bottom tries again.
                            CommonUtilities.hideLoading();
                            CommonUtilities.showSnack(parent, "Please check your internet connection.");
                        }
                    }
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflator.inflate(R.layout.tests_fragment_common, container, false);
        parent = (LinearLayout) view.findViewById(R.id.parent);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        no_item_text = (TextView) view.findViewById(R.id.no_item_text);
        no_network = (ImageView) view.findViewById(R.id.no_network);
        no_network.setOnClickListener(this);
        layoutManager = new LinearLayoutManager(getActivity());
        dbhelper = CommonUtilities.getDBObject(getActivity());
        // Starts the page-1 load; onResume then resets currentPage to 1 and loads again.
        executeQuery();
        return view;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is created here, after onCreateView has already started a request, and
        // getWebResponse appends each parsed row to it.
        adapter = new TutorAssignedAdapter(getActivity(), false);
        adapter.setClickListener(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(mScrollListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When online, queues BackgroundUploading work before the list reloads.
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            Intent intent = new Intent(getActivity(), BackgroundUploading.class);
            BackgroundUploading.enqueueWork(getActivity(), intent);
        }
        // Returning to the screen restarts from page 1, so the reply for page 1 clears the old
        // rows before new ones are appended.
        currentPage = 1;
        executeQuery();
    }

    public void updateLayout() {
        CommonUtilities.hideKeyboard(getActivity());
        // Refetches only when nothing is loaded; a non-empty list is left as it is and only
        // logged.
        if (list != null && list.size() == 0) {
            CommonUtilities._Log(CommonUtilities.logs.e, "list=", "update");
            this.executeQuery();
        } else {
            CommonUtilities._Log(CommonUtilities.logs.e, "else=", "updateL=UpdateSearchQuery");
        }
    }

    public void executeQuery() {
        // Returns while detached, since every later step needs the activity.
        if (this.getActivity() == null) {
            return;
        }
        if (NetworkStatus.getInstance(this.getActivity()).isConnectedToInternet()) {
            FormBody.Builder builder = new FormBody.Builder();
            // Request fields are the page number, the user id stored under "beta_id", and type
            // "0".
            builder.add("current_page", "" + currentPage);
            builder.add("user_id", SharedPrefManager.getPrefVal(getActivity(), "beta_id"));
            builder.add("type", "0");
            CallAddr call = new CallAddr(getActivity(),
                    CommonUtilities.getKpcBaseUrl(getActivity()) + "combine_data", builder,
                    CommonUtilities.SERVICE_TYPE.TUTOR_UPCOMING_TESTS, this);
            CommonUtilities.showLoading(getActivity(), call, "Loading...", false, false);
            // Only the first page hides the list and both messages so the loader stands alone;
            // later pages keep the existing rows visible while more load.
            if (currentPage == 1) {
                recyclerView.setVisibility(View.GONE);
                no_item_text.setVisibility(View.GONE);
                no_network.setVisibility(View.GONE);
            }
            call.execute();
        } else {
            // Offline on page 1 shows the no_network image, whose click in onClick retries;
            // offline on a later page only shows a snackbar and keeps the rows.
            if (currentPage == 1) {
                recyclerView.setVisibility(View.GONE);
                no_item_text.setVisibility(View.GONE);
                no_network.setVisibility(View.VISIBLE);
            } else {
                CommonUtilities.hideLoading();
                CommonUtilities.showSnack(parent, "Please check your internet connection.");
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The no_network image is the only view registered with this listener, in onCreateView.
        if (view.getId() == no_network.getId()) {
            this.executeQuery();
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service_type) {
        // Replies fall into four cases: empty or success == 0 on a later page roll currentPage
        // back and re-enable paging; the same on page 1 replace the list with a message; success
        // appends the parsed page.
        CommonUtilities.hideLoading();
        // E.g. asking for page 3 and getting an empty string sets currentPage back to 2 and
        // loading to true, so the next scroll to the bottom asks for page 3 again.
        if (result.isEmpty() && currentPage > 1) {
            --currentPage;
            loading = true;
            CommonUtilities.showSnack(parent, "Something went wrong, please try again later.");
        } else if (result.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            no_item_text.setVisibility(View.VISIBLE);
            no_item_text.setText("Something went wrong, please try again later.");
            no_network.setVisibility(View.GONE);
        } else {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int success = jsonObject.getInt("success");
                if (success == 0 && currentPage > 1) {
                    --currentPage;
                    loading = true;
                    // The server message may hold HTML markup, so it is rendered to plain text for
                    // the snackbar.
                    CommonUtilities.showSnack(parent, Html.fromHtml(jsonObject.getString("message")).toString());
                } else if (success == 0) {
                    recyclerView.setVisibility(View.GONE);
                    no_item_text.setVisibility(View.VISIBLE);
                    no_item_text.setText(Html.fromHtml(jsonObject.getString("message")));
                    no_network.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    // The server's current_page and total_pages replace the local counters, so
                    // paging follows what the server reports rather than what was asked for.
                    currentPage = jsonObject.getInt("current_page");
                    totalPages = jsonObject.getInt("total_pages");
                    // Page 1 means a fresh load: the local list and the adapter's static list are
                    // both emptied so rows from an earlier load are not repeated.
                    if (currentPage == 1) {
                        list.clear();
                        if (TutorAssignedAdapter.list != null)
                            TutorAssignedAdapter.list.clear();

                    }
                    JSONArray jsonArray = jsonObject.getJSONArray("test_history");
                    // Most fields use getString or getInt, which throw when the key is missing,
                    // and any such throw sends the whole reply to the catch block; ismock and lang
                    // use optInt and fall back to 0.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        TutorAssignedBean bean = new TutorAssignedBean();
                        bean.setTestid(object.getString("testid"));
                        bean.setTest_name(object.getString("test_name"));
                        bean.setHandle(object.getInt("handle"));
                        bean.setLink(object.getString("link"));
                        bean.setTtakenid(object.getInt("ttakenid"));
                        bean.setMax_score(object.getInt("max_score"));
                        bean.setTot_ques(object.getInt("tot_ques"));
                        bean.setTotal_time(object.getInt("total_time"));
                        bean.setAdded_date(object.getString("added_date"));
                        bean.setCategory_id(object.getString("category_id"));
                        bean.setCat_name(object.getString("cat_name"));
                        bean.setIsmock(object.optInt("ismock"));
                        bean.setLanguage(object.optInt("lang"));
                        bean.setStatus(object.getInt("status"));
                        list.add(bean);
                        adapter.addItem(bean);
                    }
                    // Paging is re-enabled after a full page has parsed.
                    loading = true;
                }
            } catch (Exception e) {
                // Malformed JSON or a missing field shows the generic error text in place of the
                // list.
                CommonUtilities._Log(CommonUtilities.logs.e, "Exception=", e.toString() + " ");
                recyclerView.setVisibility(View.GONE);
                no_item_text.setVisibility(View.VISIBLE);
                no_item_text.setText("Something went wrong, please try again later.");
                no_network.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void ItemClicked(View view, int position) {
        // Returns while detached, because the context below comes from the activity.
        if (getActivity() == null) {
            return;
        }
        Context con = getActivity();
        Intent intent = null;
        if (!NetworkStatus.getInstance(con).isConnectedToInternet()) {
            CommonUtilities.showSnack(this.view, "Please check your internet connection.");
        } else {
            // Counts resume_test rows for this test id and the "sas_linked_id" user; both values
            // are quoted with sqlEscapeString before going into the where clause.
            int count = dbhelper.getFullCount("resume_test", "test_id like "
                    + DatabaseUtils.sqlEscapeString("" + list.get(position).getTestid()) + " AND user_id = "
                    + DatabaseUtils.sqlEscapeString("" + SharedPrefManager.getPrefVal(con, "sas_linked_id")));
            // A saved resume entry takes priority: the test opens in TestPlatform with the
            // "Resume" button and no_entry_in_database set to false.
            if (count > 0) {
                intent = new Intent(con, TestPlatform.class);
                intent.putExtra("btn", "Resume");
                intent.putExtra("testattempted", "");
                intent.putExtra("test_id", "" + list.get(position).getTestid());
                intent.putExtra("boolFlag", true);
                intent.putExtra("came_from_sas", 1);
                intent.putExtra("handle", list.get(position).getHandle());
                intent.putExtra("ttakenId", list.get(position).getTtakenid());
                intent.putExtra("main_cat_id", list.get(position).getCategory_id());
                intent.putExtra("no_entry_in_database", false);
                intent.putExtra("isMock", list.get(position).getIsmock());
                intent.putExtra("lang", list.get(position).getLanguage());
            } else {
                String user_id = SharedPrefManager.getPrefVal(con, "user_id");
                dbhelper.getTestAttemptedVal("" + list.get(position).getTestid(), user_id);
                // With no saved entry, ttakenid picks the screen: above 0 opens the ScoreCard for
                // that attempt, exactly 0 opens TestInfo with a "Start" button.
                if (list.get(position).getTtakenid() > 0) {
                    intent = new Intent(getActivity(), ScoreCard.class);
                    intent.putExtra("test_id", list.get(position).getTestid());
                    intent.putExtra("ttakenId", list.get(position).getTtakenid());
                    intent.putExtra("main_cat_name", list.get(position).getCat_name());
                    intent.putExtra("handle", list.get(position).getHandle());
                    intent.putExtra("main_cat_id", list.get(position).getCategory_id());
                    intent.putExtra("isMock", list.get(position).getIsmock());
                    intent.putExtra("lang", list.get(position).getLanguage());

                } else if (list.get(position).getTtakenid() == 0) {
                    intent = new Intent(con, TestInfo.class);
                    intent.putExtra("btn", "Start");
                    intent.putExtra("came_from_sas", 1);
                    intent.putExtra("ttakenId", list.get(position).getTtakenid());
                    intent.putExtra("handle", list.get(position).getHandle());
                    intent.putExtra("main_cat_id", list.get(position).getCategory_id());
                    intent.putExtra("test_id", "" + list.get(position).getTestid());
                    intent.putExtra("isMock", list.get(position).getIsmock());
                    intent.putExtra("lang", list.get(position).getLanguage());
                }
            }
            con.startActivity(intent);
        }
    }
}
