/*
 * Shows a paged list of remedial tests fetched from a server and opens the matching test screen
 * when a row is tapped. onResume resets to page 1 and calls executeQuery, which posts the page
 * number, a stored user id and type "3" to the combine_data endpoint; the reply comes back in
 * getWebResponse, which parses the test_history array into TutorAssignedBean items kept both in
 * list and in the adapter. The scroll listener asks for the next page when the last row comes into
 * view, with the loading flag acting as a gate shared between the listener and the response
 * handler. A tap looks in a local resume_test table to choose between resuming, starting or
 * viewing the score card of a test.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.adapters.TutorAssignedAdapter;
import com.TalviMex.android.TCY_K12.adapters.TutorRemedialAdapter;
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

public class TutorRemedialFragment extends Fragment implements View.OnClickListener, OnWebServiceResult, TutorAssignedAdapter.ClickListener, TutorRemedialAdapter.ClickListener {

    View view;
    LinearLayout parent;
    RecyclerView recyclerView;
    TutorRemedialAdapter adapter;
    TextView no_item_text;
    ImageView no_network;
    /**
     * The response handler adds each parsed item here and to the adapter together, and ItemClicked
     * looks items up here by the clicked position.
     */
    List<TutorAssignedBean> list = new ArrayList<>();
    /**
     * These three scroll measurements are refreshed on each downward scroll and only used inside
     * the scroll listener.
     */
    int visibleItemCount = 0;
    int totalItemCount = 0;
    int pastVisiblesItems = 0;
    /**
     * totalPages starts at 1, so no next page is asked for before the first response sets it from
     * total_pages.
     */
    int totalPages=1,currentPage=1;
    /**
     * Paging gate: true means a scroll to the end may request another page.
     */
    boolean loading = true;
    LinearLayoutManager layoutManager;
    /**
     * Local database, used by ItemClicked to look for an unfinished attempt of the tapped test.
     */
    DBHelper dbhelper;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tests_fragment_common, container, false);
        dbhelper = CommonUtilities.getDBObject(getActivity());
        parent = (LinearLayout) view.findViewById(R.id.parent);
        recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
        no_item_text = (TextView)view.findViewById(R.id.no_item_text);
        no_network = (ImageView)view.findViewById(R.id.no_network);
        // Tapping the offline image retries the request for whatever page currentPage holds.
        no_network.setOnClickListener(this);
        // The layout manager is attached in onViewCreated; the scroll listener reads its counts.
        layoutManager = new LinearLayoutManager(getActivity());
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new TutorRemedialAdapter(getActivity(),false);
        adapter.setClickListener(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // mScrollListener is a field initialised when the fragment is constructed, so it already
        // exists here.
        recyclerView.addOnScrollListener(mScrollListener);

    }

    @Override
    public void onResume() {
        super.onResume();
        CommonUtilities._Log(CommonUtilities.logs.e,"onResume=","onResume");
        // Resetting to page 1 on every resume, including after a started activity finishes,
        // reloads the list; the page 1 response clears the old rows.
        currentPage=1;
        executeQuery();
    }

    /**
     * Reloads only when no items are held; otherwise it just logs.
     */
    public void updateLayout(){
        CommonUtilities.hideKeyboard(getActivity());
        if(list != null && list.size() == 0) {
            CommonUtilities._Log(CommonUtilities.logs.e,"list=","update");
            executeQuery();
        }else{
            CommonUtilities._Log(CommonUtilities.logs.e,"else=","updateL=UpdateSearchQuery");

        }
    }

    RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

            // Only downward scrolls, with a positive dy, can trigger a next page.
            if (dy > 0) {
                //check for scroll down
                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
                if (loading) {
                    // Example: 5 rows visible from position 15 with 20 items gives 5 + 15 = 20 >=
                    // 20, so the end of the list is on screen.
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                            // The gate closes even when currentPage has already reached
                            // totalPages. No further page request is made until a parsed response,
                            // or a failed reply for a later page, sets loading back to true.
                            loading = false;
                            if (currentPage < totalPages) {
                                ++currentPage;
                                executeQuery();
                            }
                        }else {
                            CommonUtilities.hideLoading();
                            CommonUtilities.showSnack(parent, "Please check your internet connection.");
                        }
                    }
                }
            }

        }
    };

    /**
     * Returns early when detached. Otherwise the request runs asynchronously and its reply reaches
     * getWebResponse tagged TUTOR_REMEDIAL_TESTS.
     */
    public void executeQuery(){
        if(getActivity() == null){
            return;
        }
        if(NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            FormBody.Builder formbody = new FormBody.Builder();
            // The page is sent as text, so page 2 becomes "2".
            formbody.add("current_page", "" + currentPage);
            formbody.add("user_id", SharedPrefManager.getPrefVal(getActivity(), "beta_id"));
            formbody.add("type", "3");

            CallAddr callAddr = new CallAddr(getActivity(), CommonUtilities.getKpcBaseUrl(getActivity()) + "combine_data", formbody, CommonUtilities.SERVICE_TYPE.TUTOR_REMEDIAL_TESTS, this);
            // On page 1 the list, the empty text and the offline image are all hidden until the
            // reply decides which to show; later pages keep the existing rows and show a loading
            // dialog.
            if(currentPage == 1) {
                CommonUtilities.showLoading(getActivity(), null, "Loading...", false,false);
                recyclerView.setVisibility(View.GONE);
                no_item_text.setVisibility(View.GONE);
                no_network.setVisibility(View.GONE);
                CommonUtilities.hideLoading();
            }else{
                CommonUtilities.showLoading(getContext(), null, "Loading...", false,false);
            }

            callAddr.execute();
        }else {
            // Offline on page 1 shows the offline image for a retry tap; on later pages the rows
            // stay and a snackbar is shown instead.
            if(currentPage == 1) {
                recyclerView.setVisibility(View.GONE);
                no_item_text.setVisibility(View.GONE);
                no_network.setVisibility(View.VISIBLE);
            }else{
                CommonUtilities.hideLoading();
                CommonUtilities.showSnack(parent, "Please check your internet connection.");
            }
        }

    }

    @Override
    public void onClick(View v) {
        if(v.getId() == no_network.getId()){
            executeQuery();
        }
    }
    /**
     * Four outcomes: empty reply, success 0, parsed page, or parse failure. Later pages roll back
     * on failure while page 1 shows an error text in place of the list.
     */
    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE requestCode) {
        if(currentPage==1)
            CommonUtilities.hideLoading();
        else
            CommonUtilities.hideLoading();

        if(getActivity()==null)
            return;
        // Stepping currentPage back makes the next scroll ask for the same page again, and
        // reopening the gate allows that scroll; rows already shown stay.
        if(result.isEmpty() && currentPage > 1){
            --currentPage;
            loading = true;
            CommonUtilities.showSnack(parent, "Something went wrong, please try again later.");
        }else if(result.isEmpty()){
            recyclerView.setVisibility(View.GONE);
            no_item_text.setVisibility(View.VISIBLE);
            no_item_text.setText("Something went wrong, please try again later.");
            no_network.setVisibility(View.GONE);
            return;
        }else{
            try {
                JSONObject jsonObject = new JSONObject(result);
                int success = jsonObject.getInt("success");
                // A refusal for a later page rolls back the same way as an empty reply, showing
                // the server message instead.
                if(success == 0 && currentPage > 1){
                    --currentPage;
                    loading = true;
                    CommonUtilities.showSnack(parent, Html.fromHtml(jsonObject.getString("message")).toString());
                    return;
                }
                // A refusal for page 1 shows the server message, rendered from HTML, in place of
                // the list.
                if(success == 0){
                    recyclerView.setVisibility(View.GONE);
                    no_item_text.setVisibility(View.VISIBLE);
                    no_item_text.setText(Html.fromHtml(jsonObject.getString("message")));
                    no_network.setVisibility(View.GONE);
                    return;
                }
                recyclerView.setVisibility(View.VISIBLE);
                // Page numbers come from the reply and override the local counter. Example: a
                // reply with current_page 2 and total_pages 4 lets later scrolls fetch pages 3 and
                // 4.
                currentPage = jsonObject.getInt("current_page");
                totalPages = jsonObject.getInt("total_pages");
                // Clearing both collections on page 1 stops a reload from appending duplicates
                // after the old rows; the adapter list is checked for null first.
                if(currentPage == 1){
                    list.clear();
                    if(adapter.list != null)
                        adapter.list.clear();
                }
                JSONArray jArray = jsonObject.getJSONArray("test_history");
                for(int i=0;i<jArray.length();i++){
                    JSONObject obj = jArray.getJSONObject(i);
                    TutorAssignedBean b = new TutorAssignedBean();
                    // getString and getInt throw when a key is missing, sending the whole page to
                    // the catch block; ismock and lang use optInt and become 0 when absent.
                    b.setTestid(obj.getString("testid"));
                    b.setTest_name(obj.getString("test_name"));
                    b.setHandle(obj.getInt("handle"));
                    b.setLink(obj.getString("link"));
                    b.setTtakenid(obj.getInt("ttakenid"));
                    b.setMax_score(obj.getInt("max_score"));
                    b.setTot_ques(obj.getInt("tot_ques"));
                    b.setTotal_time(obj.getInt("total_time"));
                    b.setAdded_date(obj.getString("added_date"));
                    b.setCategory_id(obj.getString("category_id"));
                    b.setCat_name(obj.getString("cat_name"));
                    b.setIsmock(obj.optInt("ismock"));
                    b.setLanguage(obj.optInt("lang"));
                    b.setStatus(obj.getInt("status"));


                    // Items keep the server order in both collections, one append each.
                    list.add(b);
                    adapter.addItem(b);
                }
                // Paging reopens after a page has been parsed without error. A page that fails
                // to parse leaves loading false.
                loading = true;

            } catch (Exception e) {
                CommonUtilities._Log(CommonUtilities.logs.e, "Exception", e.toString() + " ");
                recyclerView.setVisibility(View.GONE);
                no_item_text.setVisibility(View.VISIBLE);
                no_item_text.setText("Something went wrong, please try again later.");
                no_network.setVisibility(View.GONE);
                return;
            }

        }

    }

    /**
     * postion indexes list, so the adapter must present rows in the same order. Nothing opens
     * without a connection.
     */
    @Override
    public void ItemClicked(View view, int postion) {
        if(getActivity()==null)
            return;
        Context activity = getActivity();
        if(NetworkStatus.getInstance(activity).isConnectedToInternet()) {
            Intent intent = null;
            // Counts resume_test rows whose test_id matches the tapped test and whose user_id is
            // the stored sas_linked_id; both values are quoted by sqlEscapeString. Zero rows means
            // no saved attempt.
            if (dbhelper.getFullCount("resume_test", "test_id like " + DatabaseUtils.sqlEscapeString("" + list.get(postion).getTestid()) + " AND user_id = " +
                    DatabaseUtils.sqlEscapeString("" + SharedPrefManager.getPrefVal(activity, "sas_linked_id"))) <= 0) {

                dbhelper.getTestAttemptedVal("" + list.get(postion).getTestid(), SharedPrefManager.getPrefVal(activity, "user_id"));
                // With no saved attempt, a positive ttakenid opens the score card for that
                // attempt, while 0 opens the test info screen with a Start button.
                if (list.get(postion).getTtakenid() > 0) {
                    intent = new Intent(getActivity(), ScoreCard.class);
                    intent.putExtra("test_id", list.get(postion).getTestid());
                    intent.putExtra("ttakenId", list.get(postion).getTtakenid());
                    intent.putExtra("main_cat_name", list.get(postion).getCat_name());
                    intent.putExtra("handle", list.get(postion).getHandle());
                    intent.putExtra("main_cat_id", list.get(postion).getCategory_id());
                    intent.putExtra("isMock", list.get(postion).getIsmock());
                    intent.putExtra("lang", list.get(postion).getLanguage());
                } else if (list.get(postion).getTtakenid() == 0) {
                    intent = new Intent(activity, TestInfo.class);
                    intent.putExtra("btn", "Start");
                    intent.putExtra("came_from_sas", 1);
                    intent.putExtra("ttakenId", list.get(postion).getTtakenid());
                    intent.putExtra("handle", list.get(postion).getHandle());
                    intent.putExtra("main_cat_id", list.get(postion).getCategory_id());
                    intent.putExtra("test_id", "" + list.get(postion).getTestid());
                    intent.putExtra("isMock", list.get(postion).getIsmock());
                    intent.putExtra("lang", list.get(postion).getLanguage());
                }
            } else {
                // A saved attempt opens the test platform in resume mode, marking the local entry
                // as present with no_entry_in_database false.
                intent = new Intent(activity, TestPlatform.class);
                intent.putExtra("btn", "Resume");
                intent.putExtra("testattempted", "");
                intent.putExtra("test_id", "" + list.get(postion).getTestid());
                intent.putExtra("boolFlag", true);
                intent.putExtra("came_from_sas", 1);
                intent.putExtra("handle", list.get(postion).getHandle());
                intent.putExtra("ttakenId", list.get(postion).getTtakenid());
                intent.putExtra("main_cat_id", list.get(postion).getCategory_id());
                intent.putExtra("no_entry_in_database", false);
                intent.putExtra("isMock", list.get(postion).getIsmock());
                intent.putExtra("lang", list.get(postion).getLanguage());
            }
            activity.startActivity(intent);
        }else{
            // The snackbar is anchored to the fragment's root view.
            CommonUtilities.showSnack(this.view,"Please check your internet connection.");
        }
    }
}
