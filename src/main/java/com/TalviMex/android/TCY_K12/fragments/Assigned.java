/*
 * Shows a paged list of assigned tests fetched from a web service, with an error screen or snack
 * bar when loading fails. onCreateView resets paging and calls getUpcomings, which posts a form
 * through CallAddr and marks a request as in flight with loadmore. The reply comes back through
 * getWebResponse, which appends the parsed items to the adapter or shows the server's message.
 * onScroll asks for the next page once the last row is visible, more pages remain and no request
 * is pending. page_no, current_page, totalPage and loadmore are shared among these methods, and
 * toggleErrorLayout decides how each failure is shown.
 */
package com.TalviMex.android.TCY_K12.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.adapters.AssignedTestAdapter;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.model.AssignedTestHandler;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class Assigned extends Fragment implements OnWebServiceResult, AbsListView.OnScrollListener {


    public Assigned() {
        // Required empty public constructor
    }
    View v;
    Toolbar header;
    ListView upcmng_list;
    AssignedTestAdapter adapter;
    Boolean error=false;
    TextView no_item_txt;
    CallAddr upcoming;
    ProgressDialog prog;
    View progress_footer;

    View error_layout;
    ImageView error_image;
    TextView error_message;
    Button btn_action;
    /**
     * page_no is the page sent in the next request. current_page and totalPage come from the
     * server reply, so both stay 0 until the first page arrives, and onScroll's check (0 < 0) asks
     * for nothing before that.
     */
    int page_no=1,current_page=0,totalPage=0;
    ArrayList<AssignedTestHandler> model=new ArrayList<AssignedTestHandler>();
    /**
     * True from the moment getUpcomings starts a request until getWebResponse receives the reply.
     */
    Boolean loadmore=false;
    private int visibleThreshold = 0;
    /**
     * Folder where downloaded report PDFs are looked for; getWebResponse builds file names from
     * it, so it must be set before a reply is parsed.
     */
    String path;

    private int previousTotal=0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v= inflater.inflate(R.layout.common_list, container, false);
        header=(Toolbar)v.findViewById(R.id.common_header);
        error_layout = v.findViewById(R.id.error_layout);
        initErrorLayout(error_layout);
        header.setVisibility(View.GONE);
        upcmng_list=(ListView)v.findViewById(R.id.common_list);
        no_item_txt=(TextView)v.findViewById(R.id.no_itm_txt);
        LayoutInflater inflater1 = LayoutInflater.from(getActivity());
        progress_footer = inflater1.inflate(R.layout.list_footer, null);
        adapter=new AssignedTestAdapter(getActivity());
        upcmng_list.setAdapter(adapter);
        // setRetainInstance keeps this object and its fields across configuration changes while
        // the view is rebuilt, so paging is reset here to start again from page 1 with a fresh
        // adapter.
        page_no=1;
        current_page=0;
        totalPage=0;
        getUpcomings();

        upcmng_list.setOnScrollListener(this);
        path = CommonUtilities.getPath(getActivity(), SharedPrefManager.getPrefVal(getActivity(), "linked_id"), "");
        CommonUtilities.setTypeface(getActivity(), no_item_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        return v;
    }

    /**
     * The retry button hides the error layout and reissues getUpcomings with whatever page_no
     * currently holds.
     */
    private void initErrorLayout(View view) {

        error_image = (ImageView) view.findViewById(R.id.error_image);
        error_message = (TextView) view.findViewById(R.id.error_message);
        btn_action = (Button) view.findViewById(R.id.btn_action);
        btn_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleErrorLayout(CommonUtilities.error_view_states.VIEW_GONE, CommonUtilities.error_mode.NOTHING, "", "", "", getActivity(),null);
                getUpcomings();
                CommonUtilities._Log(CommonUtilities.logs.e,"function","called");

            }
        });

    }

    /**
     * Shows failures in one of three ways. VIEW_GONE hides the layout. VIEW_VISIBLE shows it
     * filled in by mode. VIEW_SET_ALREADY_SHOW_SNACK leaves the layout alone and shows a snack bar
     * on view, which must then be non-null. An empty image, message or button text means a default
     * is used. For example, VIEW_VISIBLE with NO_NETWORK_LAYOUT and three empty strings shows the
     * no_internet drawable, the error_no_network text and the default button text. The string
     * arguments must not be null, since isEmpty is called on them.
     */
    private void toggleErrorLayout(CommonUtilities.error_view_states state,
                                   CommonUtilities.error_mode mode,
                                   String image,
                                   String message,
                                   String buttonText,
                                   Context mContext, View view) {

        boolean setLayout = true;
        boolean hasImage = !image.isEmpty();
        boolean hasMessage = !message.isEmpty();
        boolean hasButton = !buttonText.isEmpty();

        CommonUtilities._Log(CommonUtilities.logs.e, "Image ",image+" s");
        CommonUtilities._Log(CommonUtilities.logs.e, "hasImage",message+" m");
        CommonUtilities._Log(CommonUtilities.logs.e, "hasImage",buttonText+" i");

        // Stays -1 only when the caller passed an image string, which Glide then loads instead of
        // a resource.
        int resId = -1;

        // default state
        boolean show_image = true;
        boolean show_button = true;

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
                        CommonUtilities._Log(CommonUtilities.logs.e, "hasImage", hasImage +" ");
                        CommonUtilities._Log(CommonUtilities.logs.e, "hasMessage", hasMessage+" ");
                        if (!hasImage) {
                            resId = R.drawable.no_internet;
                            CommonUtilities._Log(CommonUtilities.logs.e, "Set", "LocalImage");
                        }
                        if (!hasMessage) {
                            message = mContext.getString(R.string.error_no_network);
                            CommonUtilities._Log(CommonUtilities.logs.e, "Set", "LocalMessage");
                        }
                        show_button = true;
                        show_image = true;
                        break;

                    case SOMETHING_WENT_WRONG_LAYOUT:
                        CommonUtilities._Log(CommonUtilities.logs.e, "Set", "Something went wrong");
                        if (!hasImage) {
                            resId = R.drawable.something_went_wrong;
                        }
                        if (!hasMessage) {
                            message = mContext.getString(R.string.error_something_went_wrong);
                        }
                        show_button = true;
                        show_image = true;
                        break;
                    case NOTHING:
                        show_button = false;
                        show_image = false;
                        if (!hasMessage) {
                            message = mContext.getString(R.string.error_something_went_wrong);
                        }
                        break;

                }
                // The default button text is applied in every VIEW_VISIBLE mode, even NOTHING,
                // where the button is then hidden.
                if (!hasButton) {
                    buttonText = mContext.getString(R.string.error_button_text);
                }
                break;

            case VIEW_SET_ALREADY_SHOW_SNACK:
                if (!hasMessage) {
                    message = mContext.getString(R.string.error_something_went_wrong);
                }
               CommonUtilities.ShowSnackBar(view, message, true);
                setLayout = false;
                break;

            default:
                setLayout = false;
                break;
        }

        // Only VIEW_VISIBLE leaves setLayout true, so only that state fills the image, message and
        // button.
        if (setLayout) {
            try {
                CommonUtilities._Log(CommonUtilities.logs.e, "SetLayout", "in");

                if (show_image) {
                    error_image.setVisibility(View.VISIBLE);
                    // The Object cast lets the conditional pick either an Integer resource id or
                    // the image string; the result is scaled to 200 by 200 pixels.
                    Glide.with(mContext)
                            .load(!hasImage ? (Object) Integer.valueOf(resId) : image)
                            .override(200, 200)
                            .into(error_image);
                } else {
                    error_image.setVisibility(View.GONE);
                }

                error_message.setText(CommonUtilities.isHtml(message) ? Html.fromHtml(message) : message);

                CommonUtilities._Log(CommonUtilities.logs.e, "Set", "e_message " + message);


                if (show_button) {
                    btn_action.setVisibility(View.VISIBLE);
                    btn_action.setText(buttonText);
                } else {
                    btn_action.setVisibility(View.GONE);
                }
                CommonUtilities._Log(CommonUtilities.logs.e, "Set", "buttonText " + buttonText);


            } catch (Exception ex) {
                CommonUtilities._Log(CommonUtilities.logs.e, "Error", Log.getStackTraceString(ex));
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance when its activity is recreated; onCreateView still runs
        // again for the new view.
        setRetainInstance(true);
    }


    @Override
    public void onResume() {
        super.onResume();

    }
    /**
     * Requests page page_no of assigned tests. When online it shows a loader tied to the call,
     * hides any error layout, runs the call and sets loadmore. When offline nothing is sent and
     * loadmore is left as it was. A full error screen appears if no items are listed yet,
     * otherwise a snack bar appears over the list.
     */
    public void getUpcomings(){
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("action", "my_assign_tests");
        formBuilder.add("user_id", SharedPrefManager.getPrefVal(getActivity(), "sas_linked_id"));
        formBuilder.add("user_type","1");
        formBuilder.add("current_page",""+page_no);
        formBuilder.add("type","0");
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet() ) {
            upcoming=new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getContext()) + "/app/sas_wts_Services/k12_app_services_23.php",formBuilder,CommonUtilities.SERVICE_TYPE.GET_ASSIGNED,this);
            CommonUtilities.showLoading(getActivity(), upcoming, "Loading.", false, false);
            toggleErrorLayout(CommonUtilities.error_view_states.VIEW_GONE, CommonUtilities.error_mode.NO_NETWORK_LAYOUT, "", "", "", getActivity(),null);
            upcoming.execute();
            // Set after execute; onScroll reads it straight after this method returns to decide
            // whether to advance current_page.
            loadmore=true;
        }

        else{

            try {
                if (adapter.getList().isEmpty()) {
                    toggleErrorLayout(CommonUtilities.error_view_states.VIEW_VISIBLE, CommonUtilities.error_mode.NO_NETWORK_LAYOUT, "", "", "", getActivity(), null);

                } else {
                    // The no-network text is passed explicitly, because the snack branch would
                    // otherwise fall back to the generic error message.
                    toggleErrorLayout(CommonUtilities.error_view_states.VIEW_SET_ALREADY_SHOW_SNACK, CommonUtilities.error_mode.NO_NETWORK_LAYOUT, "", getString(R.string.error_no_network), "", getActivity(), v.getRootView());
                }
            } catch (Exception e) {

                CommonUtilities._Log(CommonUtilities.logs.e, "Error", Log.getStackTraceString(e));
            }
        }


    }
    File file;

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service_type) {
        // Cleared before parsing, so any reply, good or failed, lets onScroll ask again.
        loadmore=false;
        switch (service_type){
            case GET_ASSIGNED:
                try {
                    JSONObject object=new JSONObject(result);
                    // getInt throws when "success" is missing or not numeric. The catch below then
                    // hides the loader and shows the error layout, or a snack bar over listed items.
                    if(object.getInt("success")==0){
                        // A success of 0 replaces the list with the server's message.
                        no_item_txt.setVisibility(View.VISIBLE);
                        no_item_txt.setText(Html.fromHtml(object.getString("message")));
                        upcmng_list.setVisibility(View.GONE);
                        CommonUtilities.hideLoading();

                    }
                    else  if(object.getInt("success")==1){
                        // The server's page number overwrites the value onScroll advanced, and
                        // total_pages sets how far scrolling may go.
                        current_page=object.getInt("current_page");
                        totalPage=object.getInt("total_pages");
                        JSONArray array=object.getJSONArray("assigned_tests");
                        for(int i=0;i<array.length();i++){
                            JSONObject object1=array.getJSONObject(i);
                            AssignedTestHandler model=new AssignedTestHandler();
                            model.setAssignedDate(object1.getString("assigned_date"));
                            model.setAdded_date(object1.getString("added_date"));
                            model.setCategory(object1.getString("category"));
                            model.setStartDate(object1.getString("start_date"));
                            model.setStatus(object1.getString("status"));
                            model.setTestName(object1.getString("test_name"));
                            model.setTestId(object1.getString("testid"));
                            model.setTotQues(object1.getString("tot_ques"));
                            model.setTotalScore(object1.getString("total_score"));
                            model.setTtaken(object1.getString("ttakenid"));
                            // Only tests with a ttakenid other than "0" get a report link and a
                            // download status. For example, ttakenid 42 checks path +
                            // "/Test-Report_42.pdf" and sets status 1 if that file exists, else 0.
                            if(!object1.getString("ttakenid").equalsIgnoreCase("0")){
                                model.setPdf(object1.getString("pdf_link"));
                                file =new File(path + "/Test-Report_" + object1.getString("ttakenid") + ".pdf");
                                if(file.exists()){
                                    model.setDwnload_status(1);
                                }else{
                                    model.setDwnload_status(0);
                                }

                            }
                            model.setTotalTime(object1.getString("tot_time"));
                            model.setLot_id(object1.getString("lot_id"));
                            model.setIsSubjectiveTest(object1.getString("isSubjectiveTest"));
                            model.setPhase_text(object1.getString("phase_text"));


                            // Items are appended, so each page adds to the rows already shown
                            // rather than replacing them.
                            adapter.addItem(model);
                        }
                        upcmng_list.setVisibility(View.VISIBLE);
                        // The loader is hidden here for every page.
                        CommonUtilities.hideLoading();

                    }else{
                        // Any success value other than 0 or 1 also shows the server's message, but
                        // the list keeps its visibility.
                        CommonUtilities.hideLoading();
                        no_item_txt.setVisibility(View.VISIBLE);
                        no_item_txt.setText(Html.fromHtml(object.getString("message")));

                    }


                }catch (Exception e){
                    CommonUtilities.hideLoading();
                    e.printStackTrace();
                    if (adapter.getList().isEmpty()) {
                        toggleErrorLayout(CommonUtilities.error_view_states.VIEW_VISIBLE, CommonUtilities.error_mode.SOMETHING_WENT_WRONG_LAYOUT, "", "", "", getActivity(), null);
                    } else {
                        toggleErrorLayout(CommonUtilities.error_view_states.VIEW_SET_ALREADY_SHOW_SNACK, CommonUtilities.error_mode.SOMETHING_WENT_WRONG_LAYOUT, "", "", "", getActivity(), v.getRootView());
                    }
                }
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {



    }

    /**
     * totalItemCount equal to firstVisibleItem + visibleItemCount means the last row is on screen,
     * for example rows 5 to 9 visible out of 10.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

        // check if we need to load more
        if ((totalItemCount == firstVisibleItem + visibleItemCount) && (current_page<totalPage) && !loadmore) {
            progress_footer.setVisibility(View.VISIBLE);
            // Example: current_page 1, totalPage 3 requests page 2, then current_page becomes 2 once sent.
            // The loadmore check stops further scroll callbacks from asking again before the reply;
            // offline nothing is sent and current_page stays.
            page_no=current_page+1;
            getUpcomings();
            if (loadmore) {
                current_page++;
            }

        }

    }
}
