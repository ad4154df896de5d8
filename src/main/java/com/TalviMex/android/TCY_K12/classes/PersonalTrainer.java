/*
 * Shows a paged list of trainer suggestions for the subject, chapters and status passed in the
 * launching Intent, fetching one page at a time from a web service. onCreate builds the toolbar
 * and list and asks for page 1; getTrainerSuggestions posts a form through CallAddr, which hands
 * the reply to getWebResponse; onScroll asks for the next page once the footer row is reached. The
 * loadmore flag is shared by these three methods and keeps at most one request in flight. It is
 * set before a request and cleared when a reply arrives or when there is no connection.
 * current_page and total_page come from each reply and decide whether another page may be
 * requested.
 */
package com.TalviMex.android.TCY_K12.classes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.TCY_K12.Customviews.CustomTextviews;
import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.adapters.MyTrainerAdapter;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.materialshowcase.MaterialShowcaseView;
import com.TalviMex.android.TCY_K12.model.MyTrainerHandler;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.ActivityAnimator;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own web-service callback, list scroll listener and click listener, so each of those
 * paths comes back into this one instance.
 */
public class PersonalTrainer extends AppCompatActivity implements OnWebServiceResult, AbsListView.OnScrollListener, View.OnClickListener{

    ImageView home;
    FloatingActionButton fab;
    CustomTextviews help;
    CallAddr suggestions;
    TextView text_header,trainer_txt,no_item_txt;
    ListView trainer_list;
    MyTrainerAdapter adapter;
    /**
     * Both stay 0 until the first successful reply, so the current_page<total_page check in
     * onScroll fails and no second page is asked for before page 1 arrives.
     */
    int current_page,total_page;
    int page_no=1;
    View progress_footer;
    ArrayList<MyTrainerHandler> model=new ArrayList<MyTrainerHandler>();
    /**
     * loadmore is the in-flight guard used by getTrainerSuggestions and getWebResponse.
     */
    Boolean loadmore=false,error=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_trainer);
        Toolbar toolbar = (Toolbar) findViewById(R.id.common_header);
        setSupportActionBar(toolbar);

        //getting header from actionbar xml file
        ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.action_bar, null);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        // The back arrow drawable is tinted white before it becomes the up indicator, so it shows
        // against the toolbar.
        final Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setCustomView(actionBarLayout);

        help=(CustomTextviews) actionBarLayout.findViewById(R.id.help);
        help.setVisibility(View.GONE);
        help.setCustomTypeface(CommonUtilities.TYPE_FACE.AWESOME, 0);
        help.setOnClickListener(this);

        text_header = (TextView) actionBarLayout.findViewById(R.id.header_txt);
        text_header.setText("Personal Trainer");

        //initialize UI
        trainer_txt=findViewById(R.id.stud_name);
        trainer_txt.setText(Html.fromHtml(getString(R.string.master)));
        trainer_txt.setVisibility(View.VISIBLE);
        home = (ImageView) actionBarLayout.findViewById(R.id.home);
        text_header.setOnClickListener(this);
        home.setOnClickListener(this);
        trainer_list=findViewById(R.id.common_list);
        no_item_txt=findViewById(R.id.no_itm_txt);

        // The footer is added to the list, so it counts in the totalItemCount that onScroll
        // compares against.
        progress_footer=LayoutInflater.from(this).inflate(R.layout.list_footer, null);
        trainer_list.addFooterView(progress_footer);

        adapter=new MyTrainerAdapter(this);

        for(MyTrainerHandler s:model){
            adapter.addItem(s);
        }
        trainer_list.setAdapter(adapter);

        // loadmore is set inside this call, so any onScroll callback fired during the first layout
        // finds the guard set and current_page at 0, and no duplicate request starts.
        getTrainerSuggestions(page_no);
        trainer_list.setOnScrollListener(this);
        trainer_list.setDivider(null);
        CommonUtilities.changeStatusbar(this);
        //Floating Action Button creation
        fab = (FloatingActionButton) findViewById(R.id.filter);
        fab.setVisibility(View.VISIBLE);
        // Opens PtFilters, then runs ActivityAnimator's disappearTopLeftAnimation by reflection.
        // If the lookup or the call fails, the stack trace is printed and the activity still
        // opens.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(PersonalTrainer.this,PtFilters.class);
                startActivity(i);
                ActivityAnimator animator=new ActivityAnimator();
                Class<?> cls=animator.getClass();
                try {
                    Method method=cls.getMethod("disappearTopLeftAnimation",Activity.class);
                    method.invoke(animator, PersonalTrainer.this);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
            }
        });
        fab.setVisibility(View.GONE);
        CommonUtilities.setTypeface(this, text_header, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(this, trainer_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(this, no_item_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
    }

    /**
     * The subject, chapter and status values come from the extras set by PtFilters, and the page
     * number is sent as text under current_page.
     */
    private void getTrainerSuggestions(int page){
        // Returns at once while a request is outstanding, because onScroll fires repeatedly while
        // the footer stays visible.
        if(loadmore)
            return;
        loadmore=true;
        progress_footer.setVisibility(View.VISIBLE);
        FormBody.Builder formBuilder=new FormBody.Builder();
        formBuilder.add("action","target_areas3");
        formBuilder.add("user_id",SharedPrefManager.getPrefVal(this,"k12_linked_id"));
        formBuilder.add("subject_id",getIntent().getStringExtra("sub_id"));
        formBuilder.add("topic_id",getIntent().getStringExtra("chap_id"));
        formBuilder.add("filter",getIntent().getStringExtra("status"));
        formBuilder.add("current_page",page+"");

        // When offline, the flag is reset and the footer hidden so that a later scroll can try
        // again.
        if(NetworkStatus.getInstance(PersonalTrainer.this).isConnectedToInternet()){
            suggestions=new CallAddr(PersonalTrainer.this, CommonUtilities.getDomainOneUrl(this)+"/app/sas_wts_Services/k12_app_services_20.php",formBuilder, CommonUtilities.SERVICE_TYPE.TRAINER_SUGGESTIONS,PersonalTrainer.this);
            suggestions.execute();
        }
        else {
            loadmore=false;
            progress_footer.setVisibility(View.GONE);
            CommonUtilities.showToast(PersonalTrainer.this,"Check your internet connection");
        }
    }

    public void onScrollStateChanged(AbsListView view, int i) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The total includes the footer. With rows 5 to 10 visible out of 11, 5 + 6 == 11, so the
        // footer has come into view.
        if(visibleItemCount+firstVisibleItem==totalItemCount){
            // After a reply with current_page 2 and total_page 3, page_no becomes 3 and that page
            // is requested. At 3 of 3 the check fails and paging stops.
            if(current_page<total_page){
                page_no=current_page+1;
                getTrainerSuggestions(page_no);
            }
        }
    }

    @Override
    public void getWebResponse(String webresponse, CommonUtilities.SERVICE_TYPE type) {
        // The footer is hidden and the flag cleared before any parsing, so even a reply that fails
        // to parse leaves paging able to retry.
        progress_footer.setVisibility(View.GONE);
        loadmore=false;

        switch (type) {
            case TRAINER_SUGGESTIONS:
                try{
                    JSONObject resObj=new JSONObject(webresponse);
                    int success=resObj.getInt("success");
                    // On success 0, the server message is shown as HTML and the list is hidden.
                    // The break leaves the switch before the page numbers are read, so they keep
                    // their earlier values.
                    if(success==0) {
                        no_item_txt.setVisibility(View.VISIBLE);
                        no_item_txt.setText(Html.fromHtml(resObj.getString("message")));
                        trainer_list.setVisibility(View.GONE);
                        break;
                    }
                    trainer_list.setVisibility(View.VISIBLE);

                    current_page=resObj.getInt("current_page");
                    total_page=resObj.getInt("total_pages");

                    JSONArray trainers_arr=resObj.getJSONArray("trainers");
                    // Each trainer object becomes one adapter item. The video and notes arrays are
                    // stored as their JSON text. A missing key throws into the catch below, so
                    // items added before it stay in the adapter.
                    for(int k=0;k<trainers_arr.length();k++){
                        JSONObject itemobj=trainers_arr.getJSONObject(k);

                        MyTrainerHandler details=new MyTrainerHandler();
                        details.setTrainerId(itemobj.getInt("trainer_id"));
                        details.setWeak_area(itemobj.getString("weak_area"));
                        details.setEx_suggestion(itemobj.getString("excercise_suggestion"));
                        details.setVideo_link(itemobj.getJSONArray("video_link").toString());
                        details.setNote_link(itemobj.getJSONArray("notes_link").toString());
                        details.setTaskCompleted(itemobj.getInt("completed"));
                        details.setTopic_id(itemobj.getInt("topic_id"));
                        adapter.addItem(details);
                    }
                    trainer_list.setVisibility(View.VISIBLE);
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // The home icon is matched by its view id and help by its resource id. Both checks run, so
        // one click could match either.
        if(view.getId()==home.getId()) {
            finish();
        }
        if(view.getId()==R.id.help){
            Spanned text=Html.fromHtml("You can choose Your Pending & Completed");
            new MaterialShowcaseView.Builder(this)
                    .setTarget(fab)
                    .setContentText(text)
                    .setDelay(500)
                    .setDismissOnTouch(true)
                    .show();
        }
    }

    /**
     * The toolbar up arrow (android.R.id.home) behaves like Back. Every other item goes to the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean toggleMenuItem = false;

        switch (item.getItemId()) {

            case android.R.id.home :
                toggleMenuItem = true;
                onBackPressed();
                break;
        }

        if (toggleMenuItem) {
            return true;
        } else{
            return super.onOptionsItemSelected(item);
        }
    }
}
