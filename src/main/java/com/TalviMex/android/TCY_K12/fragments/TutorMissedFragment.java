/*
 * Shows a paged list of missed tests fetched from a server, and lets the user request a test by
 * tapping a row. onResume resets to page 1 and calls executeQuery, which posts the page number,
 * the stored user id and a fixed type to the "combine_data" endpoint; getWebResponse parses the
 * reply into beans added to both the local list and the adapter. A scroll listener asks for the
 * next page when the list end comes into view, gated by the loading flag and the server's page
 * count. Tapping a row posts to "user_request_test", and a successful reply reloads from page 1.
 */
package com.TalviMex.android.TCY_K12.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.adapters.TutorMissedAdapter;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.model.TutorAssignedBean;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class TutorMissedFragment extends Fragment implements View.OnClickListener, OnWebServiceResult, TutorMissedAdapter.ClickListener {

    View view;
    /**
     * Holds the same beans, in the same order, as the adapter; ItemClicked looks up the tapped row
     * here by adapter position.
     */
    List<TutorAssignedBean> list = new ArrayList<>();
    RecyclerView recyclerView;
    LinearLayout parent;
    TutorMissedAdapter adapter;
    TextView no_item_text;
    ImageView no_network;

    /**
     * Paging state; totalPages starts at 1, so no scroll can request another page until a reply
     * sets the real count.
     */
    int visibleItemCount = 0, totalItemCount = 0, pastVisiblesItems = 0, totalPages = 1, currentPage = 1;
    /**
     * True means the scroll listener may request another page; it is cleared before a request and
     * set again by getWebResponse after a page is appended or a failed later page is rolled back.
     */
    boolean loading = true;
    LinearLayoutManager layoutManager;

    public TutorMissedFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tests_fragment_common, container, false);
        parent = view.findViewById(R.id.parent);
        recyclerView = view.findViewById(R.id.recyclerView);
        no_item_text = view.findViewById(R.id.no_item_text);
        no_network = view.findViewById(R.id.no_network);
        no_network.setOnClickListener(this);

        // Attached to the RecyclerView in onViewCreated; the scroll listener reads its child and
        // item counts.
        layoutManager = new LinearLayoutManager(getActivity());

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new TutorMissedAdapter(getActivity(), true);
        adapter.setClickListener(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(mScrollListener);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Every return to the fragment refetches from the first page, and a page-1 reply clears
        // the old rows before adding new ones.
        currentPage = 1;
        executeQuery();
    }

    /**
     * Fetches only when nothing has been loaded, for example after a failed first page, and reuses
     * whatever currentPage holds.
     */
    public void updateLayout() {
        CommonUtilities.hideKeyboard(getActivity());
        if (list!=null && list.size() == 0) {
            CommonUtilities._Log(CommonUtilities.logs.e, "list=", "update");
            executeQuery();
        } else {
            CommonUtilities._Log(CommonUtilities.logs.e, "else=", "updateL=UpdateSearchQuery");
        }
    }

    RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0) //check for scroll down
            {
                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
                if (loading) {
                    // Fires when the last item is on screen: with 5 visible children, the first at
                    // position 15 and 20 items, 5 + 15 >= 20 triggers a load.
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                            // Cleared even when currentPage already equals totalPages, so once the
                            // last page is reached, further scrolling requests nothing until a
                            // reply sets the flag again.
                            loading = false;
                            if (currentPage < totalPages) {
                                currentPage++;
                                executeQuery();
                            }
                        } else {
                            CommonUtilities.hideLoading();
                            CommonUtilities.showSnack(parent, "Please check your internet connection.");
                        }
                    }
                }
            }
        }
    };

    public void executeQuery() {
        // Returns without doing anything when the fragment is detached, since every step below
        // needs the activity.
        if (getActivity() == null) {
            return;
        }
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("current_page", "" + currentPage);
            builder.add("user_id", SharedPrefManager.getPrefVal(getActivity(),
                    "beta_id"));
            builder.add("type", "1");

            CallAddr callAddr = new CallAddr(getActivity(),
                    CommonUtilities.getKpcBaseUrl(getActivity()) + "combine_data",
                    builder,
                    CommonUtilities.SERVICE_TYPE.TUTOR_MISSED_TESTS, this);

            CommonUtilities.showLoading(getActivity(), callAddr, "Loading...", false,false);
            // Only the first page hides the list and both placeholders while loading; later pages
            // keep the existing rows on screen under the loader.
            if (currentPage == 1) {
                recyclerView.setVisibility(View.GONE);
                no_item_text.setVisibility(View.GONE);
                no_network.setVisibility(View.GONE);
            }
            callAddr.execute();
        } else {
            // Offline on the first page shows the no-network image, which onClick uses as a retry
            // button; on later pages the rows stay and a snackbar is shown.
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
        // Retries with the current currentPage, which is 1 when the first load failed offline.
        if (view.getId() == no_network.getId())
            executeQuery();
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType) {
        // The loader is dismissed before the detach check, so it never stays up after the fragment
        // is gone.
        CommonUtilities.hideLoading();
        if (getActivity() == null) {
            return;
        }
        // An empty reply for a later page steps currentPage back and re-enables loading, so the
        // next scroll retries the same page; a failed page 3 leaves currentPage at 2.
        if (result.isEmpty() && serviceType == CommonUtilities.SERVICE_TYPE.TUTOR_MISSED_TESTS && currentPage > 1) {
            --currentPage;
            loading = true;
            CommonUtilities.showSnack(parent, "Something went wrong, please try again later.");
        } else if (result.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            no_item_text.setVisibility(View.VISIBLE);
            no_item_text.setText("Something went wrong, please try again later.");
            no_network.setVisibility(View.GONE);
        } else {
            switch (serviceType) {
                case TUTOR_MISSED_TESTS:
                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        // success 0 on a later page is handled like the empty case above, but
                        // shows the server's message.
                        if (jsonObject.getInt("success") == 0 && currentPage > 1) {
                            --currentPage;
                            loading = true;
                            CommonUtilities.showSnack(parent, Html.fromHtml(jsonObject.getString("message")).toString());
                        } else if (jsonObject.getInt("success") == 0) {
                            recyclerView.setVisibility(View.GONE);
                            no_item_text.setVisibility(View.VISIBLE);

                            no_item_text.setText(Html.fromHtml(jsonObject.getString("message")));

                            no_network.setVisibility(View.GONE);
                        } else {
                            recyclerView.setVisibility(View.VISIBLE);
                            // The server's page numbers replace the local ones, so paging follows
                            // what the server reports.
                            currentPage = jsonObject.getInt("current_page");
                            totalPages = jsonObject.getInt("total_pages");
                            // Clearing both the local list and the adapter's static list on page 1
                            // makes a refresh replace rows instead of appending duplicates.
                            if (currentPage == 1) {
                                list.clear();
                                if (TutorMissedAdapter.list != null) {
                                    TutorMissedAdapter.list.clear();
                                }
                            }

                            // Each getString or getInt below throws when its key is missing, which
                            // sends the whole reply to the catch block; beans added before the
                            // failing item stay in both lists.
                            JSONArray jsonArray = jsonObject.getJSONArray("test_history");
                            for (int temp = 0; temp < jsonArray.length(); temp++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(temp);
                                TutorAssignedBean bean = new TutorAssignedBean();
                                bean.setTestid(jsonObject1.getString("testid"));
                                bean.setTest_name(jsonObject1.getString("test_name"));
                                bean.setHandle(jsonObject1.getInt("handle"));
                                bean.setLink(jsonObject1.getString("link"));
                                bean.setTtakenid(jsonObject1.getInt("ttakenid"));
                                bean.setMax_score(jsonObject1.getInt("max_score"));
                                bean.setTot_ques(jsonObject1.getInt("tot_ques"));
                                bean.setTotal_time(jsonObject1.getInt("total_time"));
                                bean.setAdded_date(jsonObject1.getString("added_date"));
                                bean.setCategory_id(jsonObject1.getString("category_id"));
                                bean.setCat_name(jsonObject1.getString("cat_name"));
                                // optInt yields 0 when ismock or lang is absent, so these two keys
                                // are optional.
                                bean.setIsmock(jsonObject1.optInt("ismock"));
                                bean.setLanguage(jsonObject1.optInt("lang"));
                                bean.setStatus(jsonObject1.getInt("status"));
                                // test_requested is set only when present; otherwise the bean
                                // keeps its default.
                                if (jsonObject1.has("test_requested")) {
                                    bean.setTest_requested(jsonObject1.getInt("test_requested"));
                                }
                                list.add(bean);
                                // Adding to both collections in the same step keeps ItemClicked
                                // positions in line with the displayed rows.
                                adapter.addItem(bean);
                            }

                            // Re-enabled only after the page is appended, so the listener cannot
                            // request another page while this one is still loading.
                            loading = true;
                        }
                    } catch (Exception e) {
                        // A parse failure hides the list and shows the error text, on any page.
                        CommonUtilities._Log(CommonUtilities.logs.e, "Exception", e.toString() + " ");
                        recyclerView.setVisibility(View.GONE);
                        no_item_text.setVisibility(View.VISIBLE);
                        no_item_text.setText("Something went wrong, please try again later.");
                        no_network.setVisibility(View.GONE);
                    }
                    break;
                case USER_REQUEST_TEST:
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // A successful request shows the server's message and then reloads from
                        // page 1, so the list reflects the request.
                        if (jsonObject.getInt("success") == 1) {
                            CommonUtilities.showDialog(getActivity(), "", "" + jsonObject.getString("message"));
                            currentPage = 1;
                            executeQuery();
                        } else {
                            CommonUtilities.showDialog(getActivity(), "", jsonObject.getString("message"));
                        }
                    } catch (Exception e) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "Exception ", "Missed Test" + e.toString());
                        CommonUtilities.showDialog(getActivity(), "", "Something went wrong, please try again later.");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void ItemClicked(View view, int position) {
        if (getActivity() == null) {
            return;
        }
        // Rows with an empty test id are ignored and send no request.
        if (list.get(position).getTestid().equalsIgnoreCase("")) {
            return;
        }
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("user_id", SharedPrefManager.getPrefVal(getActivity(),
                    "beta_id"));
            builder.add("test_id", list.get(position).getTestid());

            CallAddr callAddr = new CallAddr(getActivity(),
                    CommonUtilities.getKpcBaseUrl(getActivity()) + "user_request_test",
                    builder,
                    CommonUtilities.SERVICE_TYPE.USER_REQUEST_TEST, this);
            // No call object is passed to the loader here, unlike executeQuery, which passes its
            // request.
            CommonUtilities.showLoading(getActivity(), null, "Please wait...", false,false);
            callAddr.execute();
        } else {
            CommonUtilities.showSnack(parent, "Please check your internet connection.");
        }
    }
}
