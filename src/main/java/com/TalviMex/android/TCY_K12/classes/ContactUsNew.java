/*
 * Shows a contact message thread and lets the user add messages to it. executeQuery builds either
 * a contact_us load request or a contact_us_submit send request for the same services URL. It
 * stores the body, URL and CallAddr task in shared fields and runs the task only when the device
 * is online. getWebResponse then either rebuilds the list from the returned data array (GET_CHAT,
 * also triggered by pull-to-refresh) or, after a successful send, appends the typed text locally
 * with the last known client image. The handler reads the message text again from user_message,
 * which is cleared only after a successful reply.
 */
package com.TalviMex.android.TCY_K12.classes;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.adapters.ContactUsAdapter;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.model.ContactUsHandler;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactUsNew extends AppCompatActivity implements OnWebServiceResult, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    Toolbar header;
    private TextView text_header;
    private ImageView home;
    RecyclerView recycler;
    ContactUsAdapter adapter;
    List<ContactUsHandler> list;
    CallAddr Task;
    FormBody.Builder body;
    Button send;
    EditText user_message;
    SwipeRefreshLayout swipe_container;
    /**
     * Anchor view for the no-network snackbar shown by executeQuery.
     */
    View root;
    /**
     * Both the load and the send requests use this same endpoint; only the action field differs.
     */
    String URL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us_new);
        root = findViewById(R.id.root);
        header = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(header);
        ViewGroup customNav = (ViewGroup) getLayoutInflater().inflate(R.layout.action_bar, null);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        Drawable back = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        back.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(back);
        getSupportActionBar().setCustomView(customNav);
        text_header = (TextView) customNav.findViewById(R.id.header_txt);
        text_header.setText("Contact Us");
        home = (ImageView) customNav.findViewById(R.id.home);
        // The keyboard is hidden before leaving, as in the up-arrow path of onOptionsItemSelected.
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtilities.hideKeyboard(ContactUsNew.this);
                onBackPressed();
            }
        });
        swipe_container = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipe_container.setOnRefreshListener(this);
        list = new ArrayList<>();
        // The adapter wraps list but is attached to the recycler only after GET_CHAT returns at
        // least one item or a first message is sent.
        adapter = new ContactUsAdapter(list, ContactUsNew.this);
        recycler = (RecyclerView) findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        user_message = (EditText) findViewById(R.id.user_message);
        send = (Button) findViewById(R.id.send);
        send.setOnClickListener(this);
        // The first load shows the loading dialog; pull-to-refresh reloads without it.
        executeQuery("load", true);
    }

    /**
     * Set only while GET_CHAT parses at least one item, so a message sent before any thread has
     * loaded gets the initial empty value as its image.
     */
    String client_image_url = "";
    String server_image_url = "";

    private void executeQuery(String key, boolean showLoader) {
        if (key.equalsIgnoreCase("load")) {
            // The user id comes from the "k12_linked_id" preference, not "user_id".
            body = new FormBody.Builder().add("action", "contact_us").add("user_id", SharedPrefManager.getPrefVal(this, "k12_linked_id"));
            URL = CommonUtilities.getDomainOneUrl(ContactUsNew.this) + "/app/sas_wts_Services/k12_app_services_20.php";
            Task = new CallAddr(ContactUsNew.this, URL, body, CommonUtilities.SERVICE_TYPE.GET_CHAT, ContactUsNew.this);
            Gson json = new Gson();
            String page = json.toJson(body);
        } else if (key.equalsIgnoreCase("send")) {
            // The message is sent untrimmed, even though onClick checks the trimmed length.
            body = new FormBody.Builder().add("action", "contact_us_submit").add("user_id", SharedPrefManager.getPrefVal(this, "k12_linked_id")).add("message", user_message.getText().toString());
            URL = CommonUtilities.getDomainOneUrl(ContactUsNew.this) + "/app/sas_wts_Services/k12_app_services_20.php";
            Task = new CallAddr(ContactUsNew.this, URL, body, CommonUtilities.SERVICE_TYPE.SEND_MESSAGE_CONTACT, ContactUsNew.this);
        }
        // When offline the task is built but never executed, and only the snackbar appears.
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            // onRefresh passes false because the swipe layout shows its own spinner.
            if (showLoader)
                CommonUtilities.showLoading(ContactUsNew.this, Task, "Loading...", false, false);
            Task.execute();
        } else {
            CommonUtilities.ShowSnackBar(root, getString(R.string.error_no_network), true);
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType) {
        // Called for every reply, including refreshes where no loading dialog was opened.
        CommonUtilities.hideLoading();
        switch (serviceType) {
            case SEND_MESSAGE_CONTACT:
                // On failure nothing is appended and the text stays in the box for another try.
                if (CommonUtilities.checkSuccess(result)) {
                    ContactUsHandler ch = new ContactUsHandler();
                    ch.setMessage_user(user_message.getText().toString());
                    ch.setUser_image(client_image_url);
                    // A thread that loaded empty has no adapter yet, so the first sent message
                    // attaches it here.
                    if (recycler.getAdapter() == null)
                        recycler.setAdapter(adapter);
                    adapter.list.add(ch);
                    adapter.notifyDataSetChanged();
                    user_message.setText("");
                    // Scrolls to the message just added; the list is non-empty at this point, so
                    // the index is at least 0.
                    recycler.scrollToPosition(adapter.list.size() - 1);
                }
                break;
            case GET_CHAT:
                // The refresh spinner stops whether or not the reply counts as a success.
                if (swipe_container.isRefreshing())
                    swipe_container.setRefreshing(false);
                // A reply passing either check is parsed; any other reply leaves the current list
                // as it is.
                if (CommonUtilities.checkSuccess(result) || CommonUtilities.checkSuccessZeroCase(result)) {
                    try {
                        // Cleared before parsing so a refresh replaces the thread instead of
                        // appending duplicates; if parsing throws partway, the catch refreshes the
                        // adapter with the items parsed so far.
                        list.clear();
                        JSONObject jobj = new JSONObject(result);
                        JSONArray listItem = jobj.getJSONArray("data");
                        for (int i = 0; i < listItem.length(); i++) {
                            ContactUsHandler ch = new ContactUsHandler();
                            JSONObject item = listItem.getJSONObject(i);
                            // An item may carry the user's message, the support reply, or both;
                            // only the fields present are copied.
                            if (item.has("message_user"))
                                ch.setMessage_user(item.getString("message_user"));
                            if (item.has("message_k12"))
                                ch.setMessage_k12(item.getString("message_k12"));
                            // Images are attached only to sides that have text, using the
                            // top-level image URLs of the reply.
                            if (!ch.getMessage_user().isEmpty()) {
                                ch.setUser_image(jobj.getString("client_image"));
                            }
                            if (!ch.getMessage_k12().isEmpty()) {
                                ch.setServer_image(jobj.getString("server_image"));
                            }
                            // The same top-level values are reassigned on each item, so they
                            // change only when data holds at least one entry.
                            client_image_url = jobj.getString("client_image");
                            server_image_url = jobj.getString("server_image");
                            list.add(ch);
                        }
                        // An empty data array leaves the recycler's adapter unchanged.
                        if (!list.isEmpty()) {
                            // A fresh adapter and layout manager are set on every non-empty load,
                            // so the list is redrawn from the top.
                            adapter = new ContactUsAdapter(list, ContactUsNew.this);
                            recycler.setAdapter(adapter);
                            recycler.setLayoutManager(new LinearLayoutManager(this));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = false;
        // Up is handled here, and super is called only for other items.
        if (item.getItemId() == android.R.id.home) {
            flag = true;
            CommonUtilities.hideKeyboard(ContactUsNew.this);
            onBackPressed();
        }
        if (!flag) {
            flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }

    @Override
    public void onClick(View view) {
        // The check uses trimmed text, so a message of only spaces is refused.
        if (user_message.getText().toString().trim().length() > 0) {
            executeQuery("send", true);
            // The keyboard is hidden after the request has been started.
            CommonUtilities.hideKeyboard(ContactUsNew.this);
        } else {
            Toast.makeText(this, "Please write a message", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRefresh() {
        // Reloads the whole thread; the spinner is turned off in the GET_CHAT branch of
        // getWebResponse.
        executeQuery("load", false);
    }
}
