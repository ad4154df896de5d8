/*
 * Lists the user's messages page by page in a ListView and opens one in ViewMessage when it is
 * tapped. getMessages posts the page number in page_no to the messages service and sets loadmore
 * until getWebResponse arrives. getWebResponse appends the page's items and records current_page
 * and total_page, and onScroll asks for the next page when the last row comes into view. Failures
 * go through toggleErrorLayout: it shows a full-screen error with a retry button while the list is
 * empty, and only a snackbar once messages are on screen. The custom action bar's title closes the
 * screen, and its home icon returns to TADashboard.
 */
package com.TalviMex.android.TCY_K12.classes;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.adapters.MessagesAdapter;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.model.MessagesHandler;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class Messages extends AppCompatActivity implements OnWebServiceResult,AbsListView.OnScrollListener, AdapterView.OnItemClickListener, View.OnClickListener {
    ListView messages;
    MessagesAdapter adapter;
    Toolbar header;
    TextView text_header;
    ImageView home;
    TextView no_msg;
    /**
     * page_no is the page sent in the next request. current_page and total_page come from the last
     * successful response and both start at 0, so onScroll requests nothing before the first
     * reply.
     */
    View progress_footer; int page_no=1,current_page=0, total_page=0;
    /**
     * loadmore is true while a request is outstanding and makes getMessages return at once. This
     * matters because onScroll fires repeatedly while the bottom of the list is visible.
     */
    Boolean error = false,loadmore=false;
    /**
     * Every parsed message is also kept here, in the same order it is added to the adapter.
     */
    ArrayList<MessagesHandler> data= new ArrayList<>();

    //Defining Variables
    CallAddr msg_service;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_list);

        //initializing common_views (view of common_list.xml)
        messages =(ListView)findViewById(R.id.common_list);
        // The error layout must be wired before getMessages runs, because an offline start shows
        // it straight away.
        error_layout = findViewById(R.id.error_layout);
        initErrorLayout(error_layout);
        header = (Toolbar)findViewById(R.id.common_header);
        setSupportActionBar(header);
        ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.action_bar, null);

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        Drawable arrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        // SRC_ATOP with opaque white recolours the back arrow's visible pixels white while keeping
        // its shape.
        arrow.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(arrow);
        getSupportActionBar().setCustomView(actionBarLayout);

        text_header = (TextView)actionBarLayout.findViewById(R.id.header_txt);
        text_header.setText("Messages");
        home = (ImageView)actionBarLayout.findViewById(R.id.home);
        home.setOnClickListener(this);
        text_header.setOnClickListener(this);

        no_msg = (TextView)findViewById(R.id.no_itm_txt);

        // This first indicator carries no service. getMessages shows its own indicator for the
        // request, or hides this one when offline.
        CommonUtilities.showLoading(Messages.this, null, "Loading...", false, false);
        adapter = new MessagesAdapter(this);
        messages.setAdapter(adapter);

        //navigating to ViewMessage Screen
        messages.setOnItemClickListener(this);

        //implementing listener for scroll action
        messages.setOnScrollListener(this);

        //calling getMessages() to request message list from webserver
        getMessages();

        //adjust the status bar appearance
        CommonUtilities.changeStatusbar(this);

        //Setting typeface to textview
        CommonUtilities.setTypeface(this, text_header, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(this, no_msg, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);

    }

    ImageView error_image;
    TextView error_message;
    Button btn_action;
    View error_layout;

    /**
     * Looks up the error layout's children once so toggleErrorLayout can fill them later.
     */
    private void initErrorLayout(View v) {

        error_image = (ImageView) v.findViewById(R.id.error_image);
        error_message = (TextView) v.findViewById(R.id.error_message);
        btn_action = (Button) v.findViewById(R.id.btn_action);
        btn_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry: the error screen is hidden first, then the same page_no is requested
                // again. If the device is still offline, getMessages shows the error again.
                toggleErrorLayout(CommonUtilities.error_view_states.VIEW_GONE,
                        CommonUtilities.error_mode.NOTHING, "", "", "",
                        Messages.this, null);
                getMessages();
                CommonUtilities._Log(CommonUtilities.logs.e, "function", "called");
            }
        });
    }

    /**
     * Empty strings mean use a default: Image, e_message and buttonText each fall back to a
     * drawable or string resource chosen by mode. Only VIEW_VISIBLE fills and shows the layout.
     * VIEW_GONE hides it and ignores the other arguments. VIEW_SET_ALREADY_SHOW_SNACK leaves the
     * layout alone and shows a snackbar on view.
     */
    private void toggleErrorLayout(CommonUtilities.error_view_states state,
                                   CommonUtilities.error_mode mode, String Image, String e_message, String buttonText,
                                   Context context, View view) {
        boolean hasImage=false ,hasMessage =false,hasButton=false,hasLayout=false;

        hasImage = !Image.isEmpty() ? true : false;
        hasMessage = !e_message.isEmpty() ? true : false;
        hasButton = !buttonText.isEmpty() ? true : false;

        CommonUtilities._Log(CommonUtilities.logs.e, "Image ",Image+" s");
        CommonUtilities._Log(CommonUtilities.logs.e, "hasImage",e_message+" m");
        CommonUtilities._Log(CommonUtilities.logs.e, "hasImage",buttonText+" i");
        // localImage starts at -1 and is replaced only in the NO_NETWORK_LAYOUT and
        // SOMETHING_WENT_WRONG_LAYOUT cases.
        int localImage = -1;String localMessage = e_message;String localButtonText = buttonText;

        switch (state) {
            case VIEW_GONE: {
                error_layout.setVisibility(View.GONE);
                break;
            }
            case VIEW_VISIBLE: {
                error_layout.setVisibility(View.VISIBLE);
                // Example: VIEW_VISIBLE with NO_NETWORK_LAYOUT and three empty strings gives the
                // no_internet drawable, the error_no_network text and error_button_text on the
                // button.
                switch (mode) {
                    case NO_NETWORK_LAYOUT: {
                        CommonUtilities._Log(CommonUtilities.logs.e, "Set", "in no network");
                        CommonUtilities._Log(CommonUtilities.logs.e, "hasImage",hasImage+" ");
                        CommonUtilities._Log(CommonUtilities.logs.e, "hasMessage",hasMessage+" ");

                        if (!hasImage) {
                            localImage = R.drawable.no_internet;
                            CommonUtilities._Log(CommonUtilities.logs.e, "Set", "LocalImage");
                        }
                        if (!hasMessage) {
                            localMessage = context.getString(R.string.error_no_network);
                            CommonUtilities._Log(CommonUtilities.logs.e, "Set", "LocalMessage");
                        }

                        break;
                    }
                    case SOMETHING_WENT_WRONG_LAYOUT:{
                        CommonUtilities._Log(CommonUtilities.logs.e, "Set", "Something went wrong");

                        if (!hasImage) {
                            localImage = R.drawable.something_went_wrong;
                        }
                        if (!hasMessage) {
                            localMessage = context.getString(R.string.error_something_went_wrong);
                        }


                        break;
                    }
                    default:{ break;  }
                }
                if (!hasButton) {
                    localButtonText = context.getString(R.string.error_button_text);
                }

                hasLayout = true;
                break;
            }
            case VIEW_SET_ALREADY_SHOW_SNACK: {
                // mode is not consulted here, so the default snackbar text is
                // error_something_went_wrong even when the call is made for a missing network.
                if (!hasMessage) {
                    localMessage = context.getString(R.string.error_something_went_wrong);
                }
                CommonUtilities.ShowSnackBar(view,localMessage,true);
                break;
            }
            default:{ break;  }
        }

        // Only VIEW_VISIBLE sets hasLayout, so the image, message and button are rewritten only
        // when the layout is being shown. Failures there are logged rather than thrown.
        if(hasLayout) {
            try {
                CommonUtilities._Log(CommonUtilities.logs.e, "SetLayout", "in");

                //local drawable when no image is given, otherwise the given image
                Glide.with(context)
                        .load(!hasImage ? localImage : Image)
                        .override(150, 150)
                        .into(error_image);

                //set message
                error_message.setText(!hasMessage ? localMessage : e_message);

                CommonUtilities._Log(CommonUtilities.logs.e, "Set", "e_message " + localMessage);

                btn_action.setText(!hasButton ? localButtonText : buttonText);
                CommonUtilities._Log(CommonUtilities.logs.e, "Set", "buttonText " + localButtonText);
            } catch (Exception e) {
                CommonUtilities._Log(CommonUtilities.logs.e, "Error", Log.getStackTraceString(e));
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id==android.R.id.home){
            // Home acts as Back. The item is still passed to the superclass, and its result is
            // returned.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    ///getting messages from webserver
    public void getMessages() {
        // Dropping the call while one is in flight stops fast scrolling from sending the same page
        // twice.
        if(loadmore) return;
        FormBody.Builder data = new FormBody.Builder();
        data.add("action", "messages");
        // The server receives the sas_linked_id preference as user_id, with user_type fixed at 1
        // and the page number in current_page.
        data.add("user_id", SharedPrefManager.getPrefVal(Messages.this,"sas_linked_id"));
        data.add("current_page", page_no+"");
        data.add("user_type", "1");
        if(NetworkStatus.getInstance(Messages.this).isConnectedToInternet()) {
            String url = CommonUtilities.getDomainOneUrl(Messages.this)+"/app/sas_wts_Services/k12_app_services_20.php";
            msg_service = new CallAddr(Messages.this, url, data, CommonUtilities.SERVICE_TYPE.MESSAGES, this);
            CommonUtilities.showLoading(Messages.this, msg_service, "Please wait...", false, false);
            msg_service.execute();
            // loadmore is set only after execute() and only when online. An offline call therefore
            // leaves it false, so a later scroll or retry can try again.
            loadmore=true;
            // A request that goes out hides any earlier error screen; mode does not matter for
            // VIEW_GONE.
            toggleErrorLayout(CommonUtilities.error_view_states.VIEW_GONE,
                    CommonUtilities.error_mode.NO_NETWORK_LAYOUT, "", "", ""
                    , Messages.this, null);
        }else {
            //As  error --> No network connection
            CommonUtilities.hideLoading();
            // Offline: with nothing listed yet, the full no-network screen is shown. Otherwise a
            // snackbar is used, so the messages already loaded stay visible.
            if(adapter.getCount()==0)
            {
                toggleErrorLayout(CommonUtilities.error_view_states.VIEW_VISIBLE,
                        CommonUtilities.error_mode.NO_NETWORK_LAYOUT, "", "", ""
                        , Messages.this, null);

            }else {
                toggleErrorLayout(CommonUtilities.error_view_states.VIEW_SET_ALREADY_SHOW_SNACK,
                        CommonUtilities.error_mode.NO_NETWORK_LAYOUT, "", "", ""
                        , Messages.this, null);

            }
        }
    }

    @Override
    public void getWebResponse(String msg, CommonUtilities.SERVICE_TYPE current_service) {
        CommonUtilities.hideLoading();
        // loadmore is cleared before parsing so a malformed reply does not block later page
        // requests.
        loadmore=false;
        switch (current_service) {
            //if request is MESSAGES
            case MESSAGES: {
                try {
                    JSONObject response = new JSONObject(msg);
                    //if webserver return error
                    if (response.getInt("success") == 0) {
                        // success 0 shows the server's message as HTML in no_msg. The list itself
                        // stays visible with whatever it already holds.
                        no_msg.setVisibility(View.VISIBLE);
                        no_msg.setText(Html.fromHtml(response.getString("message")));
                        messages.setVisibility(View.VISIBLE);
                    }
                    //getting messages from webserver as array of objects
                    else {
                        // Every field is required. A missing key throws and shows an error, leaving
                        // earlier messages of the page already added.
                        current_page = response.getInt("current_page");
                        // These two values drive onScroll, which asks for page current_page + 1
                        // only while current_page is below total_pages.
                        total_page = response.getInt("total_pages");
                        JSONArray msgs = response.getJSONArray("student-messages");
                        for (int i = 0; i < msgs.length(); i++) {
                            JSONObject single_msg = msgs.getJSONObject(i);

                            //MessagesHandler will store the properties of a single message
                            MessagesHandler msg_obj = new MessagesHandler();
                            msg_obj.setDate(single_msg.getString("message_date"));
                            msg_obj.setFrom(single_msg.getString("from"));
                            msg_obj.setMessage(single_msg.getString("message"));
                            msg_obj.setSender(single_msg.getString("sender"));

                            // Each message is added to both the data list and the adapter.
                            data.add(msg_obj);
                            adapter.addItem(msg_obj);
                        }
                    }
                } catch (Exception e) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "Error", Log.getStackTraceString(e));
                    // Any failure, including a reply that is not JSON, shows the full error screen
                    // when the list is empty and a snackbar on the list otherwise.
                    if (adapter.getCount() == 0) {
                        toggleErrorLayout(CommonUtilities.error_view_states.VIEW_VISIBLE,
                                CommonUtilities.error_mode.SOMETHING_WENT_WRONG_LAYOUT, "", "", ""
                                , Messages.this, null);
                    } else {
                        toggleErrorLayout(CommonUtilities.error_view_states.VIEW_SET_ALREADY_SHOW_SNACK,
                                CommonUtilities.error_mode.SOMETHING_WENT_WRONG_LAYOUT, "", "", ""
                                , Messages.this, messages);
                    }
                }
                break;
            }

        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the last row is on screen; for example, first 10, visible 5 and total 15. On
        // the first layout all three are 0, so this also fires then. With current_page and
        // total_page both 0, no request is made, and the onCreate request loads page 1.
        if (totalItemCount == (firstVisibleItem + visibleItemCount)){
            page_no=current_page+1;
            // Example: after page 1 of 3, page_no becomes 2 and 1 < 3 allows the request. Once
            // current_page equals total_page, paging stops.
            if(current_page<total_page)
                getMessages();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The sender is passed to ViewMessage under the key title, along with the date and the
        // message text.
        MessagesHandler data=(MessagesHandler)adapter.getItem(position);
        Intent view_msg= new Intent(Messages.this, ViewMessage.class);
        view_msg.putExtra("title", data.getSender());
        view_msg.putExtra("date", data.getDate());
        view_msg.putExtra("message", data.getMessage());
        startActivity(view_msg);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Tapping the title text closes this screen.
            case R.id.header_txt:
                finish();
                break;
            case R.id.home:
                Intent go_home = new Intent(this, TADashboard.class);
                // When TADashboard is already in the task, CLEAR_TOP finishes the activities above
                // it and brings it to the top, rather than stacking another copy.
                go_home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(go_home);
                break;
        }
    }
}
