/*
 * Shows a list of upcoming challenges for the current user and opens a chosen one in an auto-login
 * web view. onCreate sets up the toolbar and list and calls getUpcomingChallengs. That method
 * posts the beta_id preference to the challenge service, and getWebResponse parses the reply into
 * UpcomingChallengeHandler rows. A row click reads the challenge link from the same list the
 * adapter shows. The no-network image retries the request.
 */
package com.TalviMex.android.TCY_K12.classes;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.adapters.TutorUpcomingChallengeAdapter;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.model.UpcomingChallengeHandler;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class TutorUpcomingChallenge extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult, TutorUpcomingChallengeAdapter.ClickListener{

    /**
     * tv_UpcomingChallenge shows the challenge_title from the response when it is present, and
     * keeps its layout text otherwise.
     */
    private TextView no_item_text, tv_UpcomingChallenge;
    private ImageView error_message;
    private RelativeLayout rl_tutor_challenge;
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private String UpcomingCZ_name ;
    /**
     * Both UpcomingCZ values are read from preferences in onCreate and only logged there. The row
     * click reads the name preference again for the web view header.
     */
    private int UpcomingCZ_bool ;
    TutorUpcomingChallengeAdapter adapter;
    /**
     * Null until the first successful response. It is the same list object given to the adapter,
     * so a click position indexes into it.
     */
    List<UpcomingChallengeHandler> list;
    UpcomingChallengeHandler mModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutor_challenge);

        toolbar = (Toolbar) findViewById(R.id.common_header);
        tv_UpcomingChallenge = (TextView) findViewById(R.id.tv_UpcomingChallenge);
        // The toolbar title is the center_name preference, not a fixed string.
        toolbar.setTitle(SharedPrefManager.getPrefVal(this,"center_name"));
        UpcomingCZ_bool = SharedPrefManager.getIntPrefVal(this,"UpcomingCZ_bool");
        UpcomingCZ_name = SharedPrefManager.getPrefVal(this,"UpcomingCZ_name");
        rl_tutor_challenge = (RelativeLayout) findViewById(R.id.rl_tutor_challenge);
        CommonUtilities._Log(CommonUtilities.logs.e,"TUC","UpcomingCZ_name = "+UpcomingCZ_name+
                "  UpcomingCZ_bool = "+UpcomingCZ_bool);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        recyclerView = (RecyclerView) findViewById(R.id.rv_tutor_upcoming_challenge);
        // Keeps up to 20 recycled views for view type 0 and caches 20 off-screen rows, so
        // scrolling back rebinds fewer rows.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 20);
        recyclerView.setItemViewCacheSize(20);

        no_item_text= (TextView) findViewById(R.id.no_item_text);
        error_message=(ImageView) findViewById(R.id.no_network);
        error_message.setOnClickListener(this);
        getUpcomingChallengs();
    }

    /**
     * When online, shows the list container and hides both messages before posting the request.
     * When offline, shows the tappable no-network image instead. Exceptions here are only printed.
     */
    private void getUpcomingChallengs(){
        try {
            if(NetworkStatus.getInstance(this).isConnectedToInternet()) {

                no_item_text.setVisibility(View.GONE);
                error_message.setVisibility(View.GONE);
                rl_tutor_challenge.setVisibility(View.VISIBLE);

                FormBody.Builder formBuilder = new FormBody.Builder();
                formBuilder.add("user_id", SharedPrefManager.getPrefVal(this, "beta_id"));

                CallAddr api = new CallAddr(this,
                        CommonUtilities.getDomainOneUrl(this)+"/app/exam_prep_app_upgraded/exam_prep.php/upcommingChallenge",
                        formBuilder,
                        CommonUtilities.SERVICE_TYPE.UPCOMING_CHALLENGS, this);

                // The request object is passed to the loader along with the two flags; the loader
                // is hidden at the top of getWebResponse.
                CommonUtilities.showLoading(this, api, "Loading List...", false, false);
                api.execute();
            } else {
                CommonUtilities.hideLoading();
                error_message.setVisibility(View.VISIBLE);
                rl_tutor_challenge.setVisibility(View.GONE);
                no_item_text.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void itemClicked(View view, int position) {
        // The link is read before the login check, so it is also logged when no web view opens.
        String link = list.get(position).getChallenge_link();
        // Opens the web view only when the user_id preference is non-empty; otherwise the click is
        // only logged. get_auto_login 1 is passed with the link and header text.
        if(!SharedPrefManager.getPrefVal(this,"user_id").equalsIgnoreCase("")&&!SharedPrefManager.getPrefVal(this,"user_id").isEmpty()){
            Intent web_view_login = new Intent(this, WebViewAutoLogin.class);
            web_view_login.putExtra("link", link);
            web_view_login.putExtra("header_txt",SharedPrefManager.getPrefVal(this,"UpcomingCZ_name"));
            web_view_login.putExtra("get_auto_login",1);
            startActivity(web_view_login);
        }
        CommonUtilities._Log(CommonUtilities.logs.e,"IC",position+" link "+link);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home closes the screen, and the event is still passed on to the superclass.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE service_type) {
        // The loader is hidden first, whatever the service type and result.
        CommonUtilities.hideLoading();

        switch (service_type) {
            case UPCOMING_CHALLENGS : {
                // A null response shows a generic message. A parsable response with success 1
                // fills the list, success 0 shows the server's message, and any other value leaves
                // the views unchanged.
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getInt("success") == 1) {
                            rl_tutor_challenge.setVisibility(View.VISIBLE);
                            no_item_text.setVisibility(View.GONE);
                            if(jsonObject.has("challenge_title")){
                                tv_UpcomingChallenge.setText(jsonObject.getString("challenge_title"));
                            }
                            // A new list is built on every successful response and then replaces
                            // the old one.
                            list = new ArrayList<>();
                            JSONArray jsonArray = jsonObject.getJSONArray("challenge_array");
                            for(int i=0; i<jsonArray.length(); i++){
                                mModel = new UpcomingChallengeHandler();
                                JSONObject object = jsonArray.getJSONObject(i);

                                // Each field is copied only when its key is present, so a missing
                                // key keeps the model's default value rather than throwing.
                                if(object.has("test_date&time")){
                                    mModel.setDate(object.getString("test_date&time"));
                                }
                                if(object.has("test_name")){
                                    mModel.setTitle(object.getString("test_name"));
                                }
                                if(object.has("test_desc")){
                                    mModel.setDescription(object.getString("test_desc"));
                                }
                                if(object.has("challenge_link")){
                                    mModel.setChallenge_link(object.getString("challenge_link"));
                                }
                                if(object.has("test_id")){
                                    mModel.setTest_id(object.getString("test_id"));
                                }
                                if(object.has("total_timeleftinSec")){
                                    mModel.setTotal_timeleftinSec(object.getString("total_timeleftinSec"));
                                }
                                if(object.has("test_date_format")){
                                    mModel.setTest_date_format(object.getString("test_date_format"));
                                }
                                list.add(mModel);
                            }
                            // An adapter is set only for a non-empty array. For an empty one the
                            // container stays visible with no new rows and the no-item text stays
                            // hidden.
                            if(list.size() > 0){
                                adapter = new TutorUpcomingChallengeAdapter(list,this);
                                recyclerView.setAdapter(adapter);
                                recyclerView.setLayoutManager(new LinearLayoutManager(this));
                                adapter.setClickListener(this);
                            }
                        }else if(jsonObject.getInt("success") == 0){
                            rl_tutor_challenge.setVisibility(View.GONE);
                            // The server's message is required here; if it is missing, the
                            // exception is only printed and the view state is left as set before.
                            no_item_text.setText(jsonObject.getString("message"));
                            no_item_text.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    rl_tutor_challenge.setVisibility(View.GONE);
                    no_item_text.setText("Something went wrong, please try again later.");
                    no_item_text.setVisibility(View.VISIBLE);
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The no-network image is the only view registered with this listener; a tap repeats the
        // request.
        if(id == R.id.no_network){
            getUpcomingChallengs();
        }
    }

    @Override
    public void onBackPressed() {
        // Back finishes the activity before the default back handling runs.
        finish();
        super.onBackPressed();
    }

}
