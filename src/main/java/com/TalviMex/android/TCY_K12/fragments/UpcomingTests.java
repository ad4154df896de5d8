/*
 * Shows the user's assigned tests as a list that grows page by page from a remote form-encoded
 * service. onCreateView builds the views and, on first creation only, makes the adapter and asks
 * for page 1 through getUpcomings. getWebResponse parses the JSON reply and appends its items to
 * the adapter. onScroll requests the next page once the last row is visible. The page counters and
 * the loadmore flag are the state these methods share. toggleErrorLayout fills or hides an error
 * panel, or shows a snackbar instead.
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

public class UpcomingTests extends Fragment implements OnWebServiceResult, AbsListView.OnScrollListener {
    ListView upcmng_list;
    UpcomingTestAdapter adapter;
    View rootView;
    View progress_footer;
    ProgressDialog prog;
    TextView no_item_txt;
    /**
     * page_no is the page last asked for, and getWebResponse reads it. current_page and totalPage
     * come from the server. totalPage stays 0 until a successful reply, so onScroll cannot request
     * more pages before the first page arrives.
     */
    int page_no = 1, current_page = 0, totalPage = 0;
    CallAddr upcoming;
    ArrayList<UpcomingTestsHandler> model = new ArrayList<>();
    Toolbar header;
    View error_layout;
    ImageView error_image;
    TextView error_message;
    Button btn_action;
    /**
     * loadmore becomes true only when getUpcomings actually starts a request, which happens only
     * when online. onScroll clears it before the call and reads it afterwards.
     */
    Boolean error = false, loadmore = false;

    public UpcomingTests() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.common_list, container, false);
        error_layout = rootView.findViewById(R.id.error_layout);
        initErrorLayout(error_layout);
        header = (Toolbar) rootView.findViewById(R.id.common_header);
        header.setVisibility(View.GONE);
        upcmng_list = (ListView) rootView.findViewById(R.id.common_list);
        no_item_txt = (TextView) rootView.findViewById(R.id.no_itm_txt);
        upcmng_list.setOnScrollListener(this);
        // Because the instance is retained, the adapter is null only the first time. Later view
        // rebuilds reattach the existing adapter with its loaded rows instead of fetching page 1
        // again.
        if (adapter == null) {
            adapter = new UpcomingTestAdapter(getActivity());
            upcmng_list.setAdapter(adapter);
            getUpcomings(page_no);
        } else {
            upcmng_list.setAdapter(adapter);
        }
        CommonUtilities.setTypeface(getActivity(), no_item_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        return rootView;
    }

    private void initErrorLayout(View error_layouts) {
        error_image = (ImageView) error_layouts.findViewById(R.id.error_image);
        error_message = (TextView) error_layouts.findViewById(R.id.error_message);
        btn_action = (Button) error_layouts.findViewById(R.id.btn_action);
        // The click only hides the panel by passing VIEW_GONE with empty strings. The context and
        // view arguments are not read on that path, and no request is issued here.
        btn_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleErrorLayout(CommonUtilities.error_view_states.VIEW_GONE, CommonUtilities.error_mode.NOTHING, "", "", "", getActivity(), null);
                CommonUtilities._Log(CommonUtilities.logs.e, "function", "called");
            }
        });
    }

    /**
     * An empty string means "use the default" for image, message and button text. The three
     * strings must be non-null, since isEmpty is called on each. A non-empty image string is
     * loaded by Glide. Otherwise a drawable resource is picked from the error mode.
     */
    private void toggleErrorLayout(CommonUtilities.error_view_states view_error, CommonUtilities.error_mode mode_error, String image, String message, String button_text, Context context, View v) {
        boolean hasImage = (!image.isEmpty());
        boolean hasMessage = (!message.isEmpty());
        boolean hasButton = (!button_text.isEmpty());
        // All three flags start true. Only the NOTHING mode turns off the image and the button,
        // and only the visible and default branches turn off the layout.
        boolean showLayout = true, show_error_image = true, show_button = true;
        // The value -1 remains only when the caller supplies an image string, and the Glide call
        // then uses that string instead.
        int image_drawable = -1;
        CommonUtilities._Log(CommonUtilities.logs.e, "Image ", image + " s");
        CommonUtilities._Log(CommonUtilities.logs.e, "hasImage", message + " m");
        CommonUtilities._Log(CommonUtilities.logs.e, "hasImage", button_text + " i");
        switch (view_error) {
            case VIEW_GONE:
                error_layout.setVisibility(View.GONE);
                showLayout = false;
                break;
            case VIEW_VISIBLE:
                error_layout.setVisibility(View.VISIBLE);
                showLayout = true;
                show_error_image = true;
                show_button = true;
                switch (mode_error) {
                    case NO_NETWORK_LAYOUT:
                        CommonUtilities._Log(CommonUtilities.logs.e, "Set", "in no network");
                        CommonUtilities._Log(CommonUtilities.logs.e, "hasImage", hasImage + " ");
                        CommonUtilities._Log(CommonUtilities.logs.e, "hasMessage", hasMessage + " ");
                        if (!hasImage) {
                            image_drawable = R.drawable.no_internet;
                            CommonUtilities._Log(CommonUtilities.logs.e, "Set", "LocalImage");
                        }
                        if (!hasMessage) {
                            message = context.getString(R.string.error_no_network);
                            CommonUtilities._Log(CommonUtilities.logs.e, "Set", "LocalMessage");
                        }
                        break;
                    case SOMETHING_WENT_WRONG_LAYOUT:
                        CommonUtilities._Log(CommonUtilities.logs.e, "Set", "Something went wrong");
                        if (!hasImage) {
                            image_drawable = R.drawable.something_went_wrong;
                        }
                        if (!hasMessage) {
                            message = context.getString(R.string.error_something_went_wrong);
                        }
                        break;
                    case NOTHING:
                        show_error_image = false;
                        show_button = false;
                        if (!hasMessage) {
                            message = context.getString(R.string.error_something_went_wrong);
                        }
                        break;
                }
                // The default button text is filled in for every visible mode, even NOTHING, where
                // the button is then hidden.
                if (!hasButton) {
                    button_text = context.getString(R.string.error_button_text);
                }
                break;
            // This branch needs a non-null view v to anchor the snackbar. The panel's visibility
            // is left as it already was.
            case VIEW_SET_ALREADY_SHOW_SNACK:
                if (!hasMessage) {
                    message = context.getString(R.string.error_something_went_wrong);
                }
                CommonUtilities.ShowSnackBar(v, message, true);
                showLayout = false;
                break;
            default:
                showLayout = false;
                break;
        }
        if (showLayout) {
            try {
                CommonUtilities._Log(CommonUtilities.logs.e, "SetLayout", "in");
                if (show_error_image) {
                    error_image.setVisibility(View.VISIBLE);
                    // For example, SOMETHING_WENT_WRONG_LAYOUT with image "" loads the
                    // something_went_wrong drawable resource, resized to 200 by 200.
                    Glide.with(context).load((!hasImage) ? image_drawable : image).override(200, 200).into(error_image);
                } else {
                    error_image.setVisibility(View.GONE);
                }
                // The message is parsed as HTML only when isHtml reports markup, so plain text is
                // shown as is.
                error_message.setText(CommonUtilities.isHtml(message) ? Html.fromHtml(message) : message);
                CommonUtilities._Log(CommonUtilities.logs.e, "Set", "e_message " + message);
                if (show_button) {
                    btn_action.setVisibility(View.VISIBLE);
                    btn_action.setText(button_text);
                } else {
                    btn_action.setVisibility(View.GONE);
                }

                CommonUtilities._Log(CommonUtilities.logs.e, "Set", "buttonText " + button_text);
            } catch (Exception error) {
                CommonUtilities._Log(CommonUtilities.logs.e, "Error", Log.getStackTraceString(error));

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
        // The instance and its fields, including the page counters, survive configuration changes.
        // onCreateView still runs again and reattaches the existing adapter.
        setRetainInstance(true);
    }


    /**
     * The parameter shadows the field page_no. The user id comes from the sas_linked_id
     * preference. When offline, nothing is sent, no loading dialog appears, and loadmore keeps
     * whatever value the caller left.
     */
    public void getUpcomings(int page_no) {
        CommonUtilities._Log(CommonUtilities.logs.e, "current", "upcomingCount" + current_page + " " + page_no);
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("action", "my_assign_tests");
        builder.add("user_id", SharedPrefManager.getPrefVal(getActivity(), "sas_linked_id"));
        builder.add("user_type", "1");
        builder.add("current_page", page_no + "");
        builder.add("type", "1");
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            upcoming = new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getContext()) + "/app/sas_wts_Services/k12_app_services_23.php", builder, CommonUtilities.SERVICE_TYPE.GET_UPCOMINGS, this);
            // The loading dialog is tied to this request before it starts. getWebResponse hides it
            // when parsing fails or when the field page_no is above 1.
            CommonUtilities.showLoading(getActivity(), upcoming, "Loading List...", false, false);
            upcoming.execute();
            // This tells onScroll that the request really went out, so it may advance
            // current_page.
            loadmore = true;
        }
    }

    /**
     * For a success value of 0, the server message replaces the list. For 1, the counters are
     * updated and the page's items are appended. For any other value, the message is shown and the
     * list stays visible. A parse error or a missing required key shows the something-went-wrong
     * panel.
     */
    @Override
    public void getWebResponse(String Response, CommonUtilities.SERVICE_TYPE type) {
        if (type == CommonUtilities.SERVICE_TYPE.GET_UPCOMINGS) {
            try {
                JSONObject obj = new JSONObject(Response);
                if (obj.getInt("success") == 0) {
                    no_item_txt.setText(Html.fromHtml(obj.getString("message")));
                    no_item_txt.setVisibility(View.VISIBLE);
                    upcmng_list.setVisibility(View.GONE);
                } else if (obj.getInt("success") == 1) {
                    current_page = obj.getInt("current_page");
                    totalPage = obj.getInt("total_pages");
                    JSONArray list = obj.getJSONArray("assigned_tests");
                    // Items are appended, not replaced, so pages build up in the order their
                    // replies arrive. A missing key in any item throws and stops the rest of the
                    // page. isMock and lang use optInt, which yields 0 when the key is absent.
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject item = list.getJSONObject(i);
                        UpcomingTestsHandler itm = new UpcomingTestsHandler();
                        itm.setAssignedDate(item.getString("assigned_date"));
                        itm.setCategory(item.getString("category"));
                        itm.setStart_date(item.getString("start_date"));
                        itm.setStatus(item.getString("status"));
                        itm.setTest_name(item.getString("test_name"));
                        itm.setTestId(item.getString("testid"));
                        itm.setTot_ques(item.getInt("tot_ques"));
                        itm.setTot_score(item.getString("total_score"));
                        itm.setTtaken(item.getInt("ttakenid"));
                        itm.setTime(item.getString("tot_time"));
                        itm.setIsMock(item.optInt("isMock"));
                        itm.setLanguage(item.optInt("lang"));
                        itm.setLot_id(item.getString("lot_id"));
                        itm.setIsSubjectiveTest(item.getString("isSubjectiveTest"));
                        itm.setPhase_text(item.getString("phase_text"));

                        // The preference is overwritten for each item, so after the loop it holds
                        // the last item's test name.
                        SharedPrefManager.setPrefVal(rootView.getContext(), "topic_name", item.getString("test_name"));

                        CommonUtilities._Log(CommonUtilities.logs.e, "Toooolbar", "text = " + SharedPrefManager.getPrefVal(rootView.getContext(), "topic_name"));

                        adapter.addItem(itm);
                    }
                    // The adapter is notified once per page rather than once per item.
                    adapter.notifyDataSetChanged();

                    // page_no here is the field, which onScroll sets to the requested page before
                    // calling getUpcomings.
                    if (page_no > 1) {
                        CommonUtilities.hideLoading();
                    }
                } else {
                    no_item_txt.setText(Html.fromHtml(obj.getString("message")));
                    no_item_txt.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                CommonUtilities.hideLoading();
                e.printStackTrace();
                // A null view is passed because the VIEW_VISIBLE path never uses it.
                toggleErrorLayout(CommonUtilities.error_view_states.VIEW_VISIBLE, CommonUtilities.error_mode.SOMETHING_WENT_WRONG_LAYOUT, "", "", "", getActivity(), null);
            }
        }
    }

    /**
     * Scroll state is not needed, because paging is driven by row positions in onScroll.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires once the last row is on screen and the server reported more pages. current_page is
        // bumped once the request is sent, so further scroll callbacks before the response arrive do not request
        // the same page again. For example, with current_page 1 and totalPage 3, page 2 is
        // requested and current_page becomes 2; the response later overwrites it with the server's
        // value.
        if (totalItemCount == (firstVisibleItem + visibleItemCount) && current_page < totalPage) {
            CommonUtilities._Log(CommonUtilities.logs.e, "current", "current_page" + current_page + " " + totalPage);
            // The field is updated so that getWebResponse's page_no check sees the page being
            // loaded.
            page_no = current_page + 1;
            // The flag is cleared first so that an offline call leaves current_page unchanged, and
            // the next scroll to the bottom retries the same page.
            loadmore = false;
            getUpcomings(page_no);
            if (loadmore) {
                current_page++;
            }
        }
    }
}
