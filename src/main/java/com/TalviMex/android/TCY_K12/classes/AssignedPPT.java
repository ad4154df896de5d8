/*
 * A fragment that lists scheduled presentation items from a paged JSON source in a RecyclerView.
 * executeQuery picks the source: if the host intent carries a "ppt_data" extra, that JSON is
 * parsed directly and no request is made; otherwise it posts a form to the "combine_data"
 * endpoint, and CallAddr calls back getWebResponse, which hands the text to setResult. setResult
 * turns each "schedule" entry into a ScheduleHandler, stores it in list and passes it to the
 * adapter. The scroll listener asks for the next page near the end of the list. currentPage,
 * totalPages, loading and barcode are shared by all of these and decide between the page-1 path
 * (full-screen dialog, contents replaced) and the later-page path (bottom loader, rows appended,
 * rollback on failure).
 */
package com.TalviMex.android.TCY_K12.classes;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.adapters.AssignedPPTAdapter;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.model.ScheduleHandler;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the retry image's click listener, the web-service callback and the adapter's
 * item-click callback.
 */
public class AssignedPPT extends Fragment implements View.OnClickListener, OnWebServiceResult,AssignedPPTAdapter.ClickListener {
    private View view;
    private AssignedPPTAdapter adapter;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private CallAddr task;
    LinearLayoutManager layoutManager;
    private ImageView error_message;
    private FormBody.Builder body;
    /**
     * Mirrors the rows handed to the adapter; it is cleared only when page 1 is parsed, and
     * updateLayout uses its emptiness to decide whether to reload.
     */
    private List<ScheduleHandler> list=new ArrayList<>();
    int visibleItemCount = 0;
    ProgressBar page_loader;
    private TextView no_item_text;
    RelativeLayout parent;
    int totalItemCount = 0;
    int pastVisiblesItems = 0;
    /**
     * totalPages starts at 1, so scrolling requests nothing until a response reports more pages;
     * currentPage is 1-based and is sent as "current_page".
     */
    int totalPages=1,currentPage=1;
    boolean loading = true;
    /**
     * "0" marks the network path; when "ppt_data" is present, executeQuery replaces it with the
     * intent's "barcode" extra, and setResult then keeps its own page counters instead of reading
     * them from the response.
     */
    private String barcode="0";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.assigned_ppt_main,container,false);
        parent=(RelativeLayout)view.findViewById(R.id.parent);
        recyclerView = (RecyclerView)view.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getActivity());
        page_loader = (ProgressBar)view.findViewById(R.id.page_loader);
        no_item_text=(TextView)view.findViewById(R.id.no_item_text);
        error_message=(ImageView)view.findViewById(R.id.no_network);
        error_message.setOnClickListener(this);
        layoutManager = new LinearLayoutManager(getActivity());
        adapter=new AssignedPPTAdapter(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(mScrollListener);
        // The first load runs only after every view is found, because executeQuery and setResult
        // change the visibility of these views at once.
        executeQuery();
        return view;
    }

    /**
     * Reloads only when no rows are held: it re-parses the intent JSON when barcode is not "0", or
     * else queries the network; with rows present it only logs.
     */
    public void updateLayout(){
        CommonUtilities.hideKeyboard(getActivity());
        if(list!=null && list.size()==0) {
            CommonUtilities._Log(CommonUtilities.logs.e,"list=","update");
            if(barcode.equalsIgnoreCase("0")) {
               executeQuery();
            }else {
                setResult(getActivity().getIntent().getStringExtra("ppt_data"));
            }
        }else{
            CommonUtilities._Log(CommonUtilities.logs.e,"else=","updateL=UpdateSearchQuery");

        }

    }
    @Override
    public void onResume() {
        super.onResume();
    }

    private void executeQuery() {
        // The intent extra takes priority over the network, so a caller that passes prepared JSON
        // never triggers a request.
        if(getActivity()!=null && getActivity().getIntent()!=null && getActivity().getIntent().hasExtra("ppt_data")){
            CommonUtilities._Log(CommonUtilities.logs.e,"executeQuery","true");
            barcode = getActivity().getIntent().getStringExtra("barcode");
            setResult(getActivity().getIntent().getStringExtra("ppt_data"));
        }else {
            if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                no_item_text.setVisibility(View.GONE);
                error_message.setVisibility(View.GONE);
                body = new FormBody.Builder()
                        .add("type", "4")
                        .add("user_id", SharedPrefManager.getPrefVal(getActivity(), "beta_id"))
                        .add("current_page", currentPage + "")
                        .add("search_str", "");
                task = new CallAddr(getActivity(), CommonUtilities.getKpcBaseUrl(getActivity()) + "combine_data", body, CommonUtilities.SERVICE_TYPE.ASSIGNED_PPT, this);
                // Page 1 hides the list and message views behind a blocking "Loading..." dialog;
                // later pages keep the list on screen and show only the bottom page_loader.
                if (currentPage == 1) {
                    CommonUtilities.showLoading(getActivity(), task, "Loading...", false, false);
                    recyclerView.setVisibility(View.GONE);
                    no_item_text.setVisibility(View.GONE);
                    error_message.setVisibility(View.GONE);
                    page_loader.setVisibility(View.GONE);
                } else {
                    page_loader.setVisibility(View.VISIBLE);
                }
                task.execute();
            } else {
                // Offline on page 1 shows the no_network image, whose click runs executeQuery
                // again; on later pages a snackbar is shown instead, so the rows already loaded
                // stay visible.
                if (currentPage == 1) {
                    recyclerView.setVisibility(View.GONE);
                    no_item_text.setVisibility(View.GONE);
                    error_message.setVisibility(View.VISIBLE);
                } else {
                    page_loader.setVisibility(View.GONE);
                    CommonUtilities.showSnack(parent, "Please check your internet connection.");
                }

            }
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.no_network){
            executeQuery();
        }
    }

    @Override
    public void ItemClicked(View v, int position) {
    }
    RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener()
    {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            // Only downward scrolls (dy > 0) can trigger paging.
            if (dy > 0) //check for scroll down
            {
                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();


                // loading is a gate. It goes false before a page request so repeated scroll events
                // cannot fire duplicate requests. A successful parse sets it true again, and so
                // does a failed later page, which steps currentPage back to be asked for again.
                // Paging stops after the last page.
                if (loading) {
                    // True once the last item is on screen, e.g. 6 visible children starting at
                    // position 4 of 10 items gives 6 + 4 = 10 >= 10.
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                            loading = false;
                            if (currentPage < totalPages) {
                                // The page number is raised before the request; setResult lowers
                                // it again if that page fails, so the same page is asked for on
                                // the next scroll.
                                currentPage = ++currentPage;
                                executeQuery();
                            }
                        } else {
                            page_loader.setVisibility(View.GONE);
                            CommonUtilities.showSnack(parent, "Please check your internet connection.");
                        }
                    }
                }
            }
        }
    };
    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE type) {
        // currentPage already holds the requested page here, so it picks the indicator that
        // executeQuery opened: the dialog for page 1, the bottom loader otherwise.
        if (currentPage == 1) {
            CommonUtilities.hideLoading();
        } else {
            page_loader.setVisibility(View.GONE);
        }
        switch (type) {
            case ASSIGNED_PPT:
                setResult(result);
                break;
        }
    }

    private void setResult(String result){

        try{
            if (!result.isEmpty()) {
                JSONObject object = new JSONObject(result);
                if(object.getInt("success")==1){
                    recyclerView.setVisibility(View.VISIBLE);
                    if (barcode.equalsIgnoreCase("0")) {
                        // On the network path the server's page numbers replace the local ones, so
                        // a response can move paging forward or stop it by reporting total_pages.
                        currentPage = object.getInt("current_page");
                        totalPages = object.getInt("total_pages");
                    }
                    // Page 1 replaces the content: both this fragment's list and the adapter's
                    // static list are emptied before the new rows are added.
                    if(currentPage==1) {
                        list.clear();
                        AssignedPPTAdapter.list.clear();
                    }

                    JSONArray objects = object.getJSONArray("schedule");
                    for (int i = 0; i < objects.length(); i++) {
                        JSONObject jsonObject = objects.getJSONObject(i);
                        ScheduleHandler temp  = new ScheduleHandler();
                        temp.setTopic_id(jsonObject.getString("topic_id"));
                        temp.setPpt_id(jsonObject.getString("ppt_id"));
                        temp.setPpt_name(jsonObject.getString("ppt_name"));
                        temp.setDue_date(jsonObject.getString("due_date"));
                        temp.setActive(jsonObject.getInt("active"));
                        temp.setEmbedid(jsonObject.getString("embedid"));
                        // pptlink and test_name are optional. Every other key is required, and a
                        // missing one throws into the catch below, which hides the whole list on
                        // page 1.
                        String pptlink = jsonObject.has("pptlink") ? jsonObject.getString("pptlink") : "";
                        temp.setPptlink(pptlink);
                        temp.setRating_alert(jsonObject.getInt("rating_alert"));
                        temp.setTopic(jsonObject.getString("Topic"));
                        temp.setSchedule_day(jsonObject.getString("Schedule_day"));
                        temp.setSchedule_month(jsonObject.getString("Schedule_month"));
                        temp.setSession_date(jsonObject.getString("session_date"));
                        // These five fields are not read from this response; they are set to empty
                        // strings.
                        temp.setTeacherid("");
                        temp.setBatch_id("");
                        temp.setBatch_name("");
                        temp.setFaculty_id("");
                        temp.setFaculty_name("");
                        if(jsonObject.has("test_name")) {
                            temp.setTest_name(jsonObject.getString("test_name"));
                        }
                        list.add(temp);
                        adapter.addItem(temp);
                    }
                    // Reopens the scroll gate only after the page has been added, so the next
                    // request cannot start while this one is being parsed.
                    loading = true;
                }else if(object.getInt("success")==0 && currentPage > 1){
                    --currentPage;
                    loading = true;
                    CommonUtilities.showSnack(parent, Html.fromHtml(object.getString("message")).toString());
                }else if(object.getInt("success")==0){
                    recyclerView.setVisibility(View.GONE);
                    no_item_text.setVisibility(View.VISIBLE);
                    no_item_text.setText(Html.fromHtml(object.getString("message")));
                    error_message.setVisibility(View.GONE);
                }
            }else if (currentPage > 1) {
                --currentPage;
                loading = true;
                CommonUtilities.showSnack(parent, "Something went wrong, please try again later.");
            }else {
                recyclerView.setVisibility(View.GONE);
                no_item_text.setVisibility(View.VISIBLE);
                no_item_text.setText("Something went wrong, please try again later.");
                error_message.setVisibility(View.GONE);
            }
        }catch (Exception e){
            if (currentPage > 1) {
                --currentPage;
                loading = true;
                CommonUtilities.showSnack(parent, "Something went wrong, please try again later.");
                return;
            }
            recyclerView.setVisibility(View.GONE);
            no_item_text.setVisibility(View.VISIBLE);
            no_item_text.setText("Something went wrong, please try again later.");
            error_message.setVisibility(View.GONE);
        }
    }
}
