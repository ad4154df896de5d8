/*
 * Shows the user's missed assigned tests in a list that is filled page by page from a web service.
 * onScroll notices when the last row is visible and asks for the page after current_page.
 * getUpcomings posts the form request through CallAddr, which reports back to getWebResponse;
 * there the JSON rows are appended to both model and the adapter, and the page counters are
 * updated. The loadmore flag stops a second request from starting while one is pending. Without a
 * connection, toggleErrorLayout shows a full error view over an empty list, or a snackbar when
 * rows are already shown.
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
import com.TalviMex.android.TCY_K12.adapters.UpcomingTestAdapter;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.model.UpcomingTestsHandler;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the missed assigned tests, loading further pages as the list is scrolled to its end.
 */
public class MissedTests extends Fragment implements OnWebServiceResult, AbsListView.OnScrollListener {

    ListView upcmng_list;
    UpcomingTestAdapter adapter;
    Toolbar header;
    CallAddr upcoming;
    TextView no_item_txt;
    ProgressDialog prog;
    View v;
    View progress_footer, error_layout;

    /**
     * page_no is the page sent in the next request, current_page is the last page the server
     * reported, and totalPage is its page count. totalPage starts at 1 so that, with current_page
     * at 0, page 1 is requested first.
     */
    int page_no = 0, current_page = 0, totalPage = 1;

    /**
     * Kept on the fragment rather than only in the adapter so that, with the instance retained,
     * rows fetched earlier survive a new view and are copied into the fresh adapter.
     */
    ArrayList<UpcomingTestsHandler> model = new ArrayList<UpcomingTestsHandler>();

    ImageView error_image;
    TextView error_message;
    Button btn_action;

    /**
     * loadmore is true from the moment a request starts until getWebResponse handles a MISSED
     * result.
     */
    Boolean error = false, loadmore = false;

    public MissedTests() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.common_list, container, false);

        error_layout = v.findViewById(R.id.error_layout);

        header = (Toolbar) v.findViewById(R.id.common_header);
        initErrorLayout(error_layout);
        header.setVisibility(View.GONE);
        upcmng_list = (ListView) v.findViewById(R.id.common_list);

        no_item_txt = (TextView) v.findViewById(R.id.no_itm_txt);

        progress_footer = LayoutInflater.from(getActivity()).inflate(R.layout.list_footer, null);


        adapter = new UpcomingTestAdapter(getActivity(), true);
        // model is non-empty here when the view is rebuilt for a retained instance after pages
        // have already loaded.
        for (UpcomingTestsHandler data : model) {
            adapter.addItem(data);
        }

        upcmng_list.setAdapter(adapter);
        // With an empty list onScroll sees all counts at zero, which meets its end-of-list test
        // and so requests page 1.
        upcmng_list.setOnScrollListener(this);
        CommonUtilities.setTypeface(getActivity(), no_item_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI,Typeface.NORMAL);
        return v;
    }

    private void initErrorLayout(View view) {
        error_image = (ImageView) view.findViewById(R.id.error_image);
        error_message = (TextView) view.findViewById(R.id.error_message);
        btn_action = (Button) view.findViewById(R.id.btn_action);
        btn_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry hides the error view and repeats the request with the unchanged page_no,
                // so the page that failed is asked for again.
                toggleErrorLayout(CommonUtilities.error_view_states.VIEW_GONE, CommonUtilities.error_mode.NOTHING, "", "", "", getActivity(), null);
                getUpcomings();
                CommonUtilities._Log(CommonUtilities.logs.e, "function", "called");
            }
        });
    }

    /**
     * viewMode chooses between a hidden view, a shown view or a snackbar only, and mode picks the
     * default image and message for the shown view. Empty strings for image, message or button
     * text mean the defaults are used, so none of the three may be null. rootView is used only for
     * the snackbar, and currentContext only for strings and image loading.
     */
    private void toggleErrorLayout(CommonUtilities.error_view_states viewMode, CommonUtilities.error_mode mode, String imageResource, String errorMessage, String viewButtonText, Context currentContext, View rootView) {
        // setLayout says whether the image, message and button are filled in after the switch;
        // set_s and set_i decide whether the image and the button are shown.
        boolean hasImage, hasMessage, hasButtonText, setLayout = true, set_s = true, set_i = true;
        int localImageResource = -1;
        hasImage = !imageResource.isEmpty();
        hasMessage = !errorMessage.isEmpty();
        hasButtonText = !viewButtonText.isEmpty();
        CommonUtilities._Log(CommonUtilities.logs.e, "Image ", imageResource + " s");
        CommonUtilities._Log(CommonUtilities.logs.e, "hasImage", errorMessage + " m");
        CommonUtilities._Log(CommonUtilities.logs.e, "hasImage", viewButtonText + " i");
        switch (viewMode) {
            case VIEW_GONE:
                error_layout.setVisibility(View.GONE);
                setLayout = false;
                break;
            case VIEW_VISIBLE:
                error_layout.setVisibility(View.VISIBLE);
                switch (mode) {
                    case SOMETHING_WENT_WRONG_LAYOUT:
                        CommonUtilities._Log(CommonUtilities.logs.e, "Set", "Something went wrong");
                        if (!hasImage) {
                            localImageResource = R.drawable.something_went_wrong;
                        }
                        if (!hasMessage) {
                            errorMessage = currentContext.getString(R.string.error_something_went_wrong);
                        }
                        break;
                    case NO_NETWORK_LAYOUT:
                        CommonUtilities._Log(CommonUtilities.logs.e, "Set", "in no network");
                        CommonUtilities._Log(CommonUtilities.logs.e, "hasImage", hasImage + " ");
                        CommonUtilities._Log(CommonUtilities.logs.e, "hasMessage", hasMessage + " ");
                        if (!hasImage) {
                            localImageResource = R.drawable.no_internet;
                            CommonUtilities._Log(CommonUtilities.logs.e, "Set", "LocalImage");

                        }
                        if (!hasMessage) {
                            errorMessage = currentContext.getString(R.string.error_no_network);
                            CommonUtilities._Log(CommonUtilities.logs.e, "Set", "LocalMessage");
                        }
                        break;
                    // NOTHING shows only the message, hiding both image and button, and falls back
                    // to the generic error text.
                    case NOTHING:
                        set_s = false;
                        if (!hasMessage) {
                            errorMessage = currentContext.getString(R.string.error_something_went_wrong);
                        }
                        set_i = false;
                        break;

                }
                if (!hasButtonText) {
                    viewButtonText = currentContext.getString(R.string.error_button_text);
                }
                break;
            // Leaves the error view as it is and only shows the message as a snackbar on rootView,
            // which must be given for this mode.
            case VIEW_SET_ALREADY_SHOW_SNACK:
                if (!hasMessage) {
                    errorMessage = currentContext.getString(R.string.error_something_went_wrong);
                }
                CommonUtilities.ShowSnackBar(rootView, errorMessage, true);
                setLayout = false;
                break;
            default:
                setLayout = false;
                break;

        }
        if (setLayout) {
            try {
                CommonUtilities._Log(CommonUtilities.logs.e, "SetLayout", "in");
                if (set_s) {

                    error_image.setVisibility(View.VISIBLE);
                    // Loads the caller's image string when one was given, otherwise the drawable
                    // chosen by the mode, at 200 by 200 pixels.
                    Glide.with(currentContext).load(hasImage ? imageResource : localImageResource).override(200, 200).into(error_image);

                } else {
                    error_image.setVisibility(View.GONE);
                }

                error_message.setText(CommonUtilities.isHtml(errorMessage) ? Html.fromHtml(errorMessage) : errorMessage);
                CommonUtilities._Log(CommonUtilities.logs.e, "Set", "e_message " + errorMessage);
                if (set_i) {
                    btn_action.setVisibility(View.VISIBLE);
                    btn_action.setText(viewButtonText);
                } else {
                    btn_action.setVisibility(View.GONE);
                }
                CommonUtilities._Log(CommonUtilities.logs.e, "Set", "buttonText " + viewButtonText);
            } catch (Exception exc) {
                CommonUtilities._Log(CommonUtilities.logs.e, "Error", Log.getStackTraceString(exc));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and with it model and the page counters, across configuration
        // changes; only the view is rebuilt.
        setRetainInstance(true);

    }

    public void getUpcomings() {
        FormBody.Builder builder = new FormBody.Builder().add("action", "my_assign_tests")
                .add("user_id", SharedPrefManager.getPrefVal(getActivity(), "sas_linked_id"))
                .add("user_type", "1")
                .add("current_page", page_no + "")
                .add("type", "2");
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            // A request already in flight makes this return at once. This matters because onScroll
            // keeps calling here for as long as the last row stays visible.
            if (loadmore)
                return;
            // SERVICE_TYPE.MISSED and this listener route the reply to getWebResponse, which
            // switches on that type.
            upcoming = new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getContext()) + "/app/sas_wts_Services/k12_app_services_23.php", builder, CommonUtilities.SERVICE_TYPE.MISSED, this);
            CommonUtilities.showLoading(getActivity(), upcoming, "Loading List...", false, false);
            toggleErrorLayout(CommonUtilities.error_view_states.VIEW_GONE, CommonUtilities.error_mode.NO_NETWORK_LAYOUT, "", "", "", getActivity(), null);
            upcoming.execute();
            loadmore = true;
        } else {
            // When offline the loadmore guard is not checked, so every call shows the error again:
            // the full view when no rows are loaded, otherwise a snackbar over the rows already
            // shown.
            try {
                if (adapter.getList().isEmpty()) {
                    toggleErrorLayout(CommonUtilities.error_view_states.VIEW_VISIBLE, CommonUtilities.error_mode.NO_NETWORK_LAYOUT, "", "", "", getActivity(), null);
                } else {
                    toggleErrorLayout(CommonUtilities.error_view_states.VIEW_SET_ALREADY_SHOW_SNACK, CommonUtilities.error_mode.NO_NETWORK_LAYOUT, "", getString(R.string.error_no_network), "", getActivity(), v.getRootView());
                }
            } catch (Exception exc) {
                CommonUtilities._Log(CommonUtilities.logs.e, "Error", Log.getStackTraceString(exc));
            }
        }

    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType) {
        switch (serviceType) {
            case MISSED:
                // the request is finished, so the next page may be requested
                loadmore = false;
                JSONObject jobj;
                JSONArray assgnd_tests;
                try {
                    jobj = new JSONObject(result);

                    // A success value of 0 means there are no rows: the server's message, possibly
                    // HTML, replaces the list, and the page counters keep their old values.
                    if (jobj.getInt("success") == 0) {
                        no_item_txt.setText(Html.fromHtml(jobj.getString("message")));
                        no_item_txt.setVisibility(View.VISIBLE);
                        upcmng_list.setVisibility(View.GONE);
                        CommonUtilities.hideLoading();
                    } else {
                        // For example, a reply with current_page 2 and total_pages 3 lets the next
                        // end-of-list scroll ask for page 3; once current_page reaches 3, no
                        // further request is made.
                        current_page = jobj.getInt("current_page");
                        totalPage = jobj.getInt("total_pages");
                        assgnd_tests = jobj.getJSONArray("assigned_tests");

                        // Each row goes into model and the adapter at once, so a parsing failure
                        // part way through leaves that page's earlier rows in both.
                        for (int x = 0; x < assgnd_tests.length(); x++) {
                            JSONObject obj = assgnd_tests.getJSONObject(x);
                            UpcomingTestsHandler data = new UpcomingTestsHandler();
                            // getInt and getString throw when a key is missing, which sends the
                            // whole reply to the catch block; isMock and lang use optInt instead
                            // and default to 0.
                            data.setAssignedDate(obj.getString("assigned_date"));
                            data.setCategory(obj.getString("category"));
                            data.setStart_date(obj.getString("start_date"));
                            data.setStatus(obj.getString("status"));
                            data.setTest_name(obj.getString("test_name"));
                            data.setTestId(obj.getString("testid"));
                            data.setTot_ques(obj.getInt("tot_ques"));
                            data.setTot_score(obj.getString("total_score"));
                            data.setTtaken(obj.getInt("ttakenid"));
                            data.setTime(obj.getString("tot_time"));
                            data.setIsMock(obj.optInt("isMock"));
                            data.setLanguage(obj.optInt("lang"));

                            model.add(data);
                            adapter.addItem(data);
                        }

                        CommonUtilities.hideLoading();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtilities.hideLoading();
                }

                break;

        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // This is true when the last adapter row is on screen: with 20 rows, the first visible at
        // 15 and 5 visible, 15 + 5 equals 20.
        if (totalItemCount == firstVisibleItem + visibleItemCount) {
            if (current_page < totalPage) {
                // The next page is counted from the last page the server reported, not from
                // page_no, so repeated calls ask for the same page until a reply advances
                // current_page.
                page_no = current_page + 1;
                getUpcomings();
            }
        }
    }
}
