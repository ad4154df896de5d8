/*
 * Fetches the user's remedial test categories and shows one RemedialFragment tab per category in a
 * ViewPager. onCreate clears Constants.isReloadRemedial and calls getSubcategories, which posts
 * "remedial_tab_list" with the stored "beta_id". getWebResponse passes the body to setResult,
 * which fills remedialCategoryList and rebuilds the pager through setUpViewPager. Selecting a page
 * resets that fragment to page 0 and loads its list. onRestart repeats this for the current page
 * when the shared reload flag has been set, then clears the flag.
 */
package com.TalviMex.android.TCY_K12.classes;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.adapters.RemedialTabListAdapter;
import com.TalviMex.android.TCY_K12.fragments.RemedialFragment;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.model.RemedialCategoryHandler;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.Constants;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TutorRemedialScreen extends AppCompatActivity implements OnWebServiceResult, ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Index of the last selected page, used by onRestart to reload the same fragment.
     */
    private int position;
    RemedialTabListAdapter mAdapter;
    CallAddr subcat;
    /**
     * Category names and ids, in the same order as the fragments added in setUpViewPager, so one
     * index addresses both.
     */
    List<RemedialCategoryHandler> remedialCategoryList;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    TextView no_item_text;
    ImageView no_network;
    String screenAction = "";
    private String barcode = "0";
    Bundle bundle;
    AssignedPPT assignedPPT;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The shared flag is cleared before anything else, so a value left from earlier does not
        // force a reload at the first restart.
        Constants.isReloadRemedial = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutor_remedial_tests);

        screenAction  = getIntent().getStringExtra("action_screen");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle("Remedial Tests");

        no_item_text = (TextView)findViewById(R.id.no_item_text);
        no_network = (ImageView)findViewById(R.id.no_network);
        no_network.setOnClickListener(this);

        remedialCategoryList = new ArrayList<>();
        tabLayout = (TabLayout)findViewById(R.id.tabs_remedial);
        tabLayout.setVisibility(View.GONE);
        viewPager = (ViewPager)findViewById(R.id.viewpager_remedial);
        viewPager.addOnPageChangeListener(this);
        // Up to three pages on each side of the current one are kept alive instead of being
        // rebuilt.
        viewPager.setOffscreenPageLimit(3);
        setTitle("Remedial Tests");
        getSubcategories();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void getSubcategories(){
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("action", "remedial_tab_list");
        builder.add("user_id",SharedPrefManager.getPrefVal(TutorRemedialScreen.this,"beta_id"));
        // When online, it hides the no-network image, shows the loading dialog and sends the
        // request.
        if(NetworkStatus.getInstance(TutorRemedialScreen.this).isConnectedToInternet()){
            no_network.setVisibility(View.GONE);
            try {
                // A failure to show the loading dialog is only logged; the request is still sent.
                CommonUtilities.showLoading(TutorRemedialScreen.this, null, "Loading", false, false);
            } catch (Exception e) {
                CommonUtilities._Log(CommonUtilities.logs.e, "lodingAnim=", e.toString());
            }
            subcat = new CallAddr(TutorRemedialScreen.this,CommonUtilities.getDomainTwoUrl(this)+"/app/common_services/remedial_test_services.php",builder, CommonUtilities.SERVICE_TYPE.REMEDIAL_TAB_LIST, this);
            subcat.execute();
        }else if(remedialCategoryList.size() <= 0){
            no_item_text.setVisibility(View.GONE);
            no_network.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only runs once categories exist. It resets the selected fragment to page 0 and then
        // loads its items using the category name and id at the same index.
        this.position = position;
        if (remedialCategoryList.size()!=0) {
            ((RemedialFragment) mAdapter.getItem(position)).getCurrentPage(0);
            ((RemedialFragment) mAdapter.getItem(position)).getProductList(TutorRemedialScreen.this, remedialCategoryList.get(position).getCategory_name(), remedialCategoryList.get(position).getCategory_id());
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        // Only the no-network image registers this listener, so any click is a retry.
        getSubcategories();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The exit uses a slide-left/slide-right transition.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adds one fragment per category, in list order. A single tab gets fixed mode and no
     * indicator. The first fragment's list is requested here; onPageSelected handles later page
     * changes.
     */
    private void setUpViewPager(ViewPager viewPager) {
        mAdapter = new RemedialTabListAdapter(getSupportFragmentManager());
        for (int i=0;i<remedialCategoryList.size(); i++) {
            RemedialFragment remedialfrag = new RemedialFragment();
            mAdapter.addFragment(remedialfrag, remedialCategoryList.get(i).getCategory_name());
        }
        if(mAdapter.getCount() == 1) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setSelectedTabIndicatorHeight(0);
        }
        viewPager.setAdapter(mAdapter);
        if(mAdapter.getCount() > 0) {
            ((RemedialFragment) mAdapter.getItem(0)).getProductList(TutorRemedialScreen.this, remedialCategoryList.get(0).getCategory_name(), remedialCategoryList.get(0).getCategory_id());
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE mserviceType) {
        // The first hideLoading call is guarded so a failure is only logged; the second call
        // follows unguarded.
        try{
                CommonUtilities.hideLoading();

        }catch (Exception e){
            CommonUtilities._Log(CommonUtilities.logs.e, "lodingAnim=", e.toString());
        }
        CommonUtilities.hideLoading();
        // An empty body shows an error text and skips parsing, leaving the existing tabs as they
        // are.
        if (result.isEmpty()) {
            no_item_text.setVisibility(View.VISIBLE);
            no_item_text.setText("An error occurred! Please try again.");
        } else {
            switch (mserviceType) {
                case REMEDIAL_TAB_LIST:
                    setResult(result, CommonUtilities.SERVICE_TYPE.REMEDIAL_TAB_LIST);
                    break;
                default:
            }
        }
    }

    private void setResult(String result, CommonUtilities.SERVICE_TYPE type) {
        // The list is emptied first, so a success of 0 or a parse error leaves it empty, or partly
        // filled if an entry fails midway.
        remedialCategoryList.clear();
        try {
            JSONObject object = new JSONObject(result);
            if(object.getInt("success")==0){
                no_item_text.setVisibility(View.VISIBLE);
                no_item_text.setText(object.getString("message"));
            }else {
                JSONArray jsonArray = object.getJSONArray("data");
                // Tabs show only for more than one category: 3 entries show the tab bar, and 1 or
                // 0 hide it.
                if (jsonArray.length() > 1) {
                    tabLayout.setVisibility(View.VISIBLE);
                } else {
                    tabLayout.setVisibility(View.GONE);
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    RemedialCategoryHandler categoryHandler = new RemedialCategoryHandler();
                    categoryHandler.setCategory_name(jsonObject.getString("category_name"));
                    categoryHandler.setCategory_id(jsonObject.getString("category_id"));
                    remedialCategoryList.add(categoryHandler);
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
            // Only JSON errors send an error report with the service type and raw body; other
            // exceptions just show the error text.
            CommonUtilities.sendErrorReport(TutorRemedialScreen.this, type, result, e);
            no_item_text.setVisibility(View.VISIBLE);
            no_item_text.setText("An error occurred! Please try again.");
        }catch (Exception e){
            e.printStackTrace();
            no_item_text.setVisibility(View.VISIBLE);
            no_item_text.setText("An error occurred! Please try again.");
        }
        // Runs on every path, including failures, so the pager is rebuilt with exactly as many
        // fragments as the list holds, possibly none.
        setUpViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onRestart() {
        CommonUtilities._Log(CommonUtilities.logs.e, "RTL", "onRestart " + Constants.isReloadRemedial);
        // The flag is cleared before reloading. The reload requires an adapter, at least one
        // category, and a stored position inside the list.
        if (Constants.isReloadRemedial) {
            Constants.isReloadRemedial = false;
            if(mAdapter != null && mAdapter.getCount() >= 1 && remedialCategoryList != null && remedialCategoryList.size() >= 1 && position < remedialCategoryList.size()) {
                ((RemedialFragment) mAdapter.getItem(position)).getCurrentPage(0);
                ((RemedialFragment) mAdapter.getItem(position)).getProductList(TutorRemedialScreen.this, remedialCategoryList.get(position).getCategory_name(), remedialCategoryList.get(position).getCategory_id());
            }
        }
        // super.onRestart runs only after the reload check.
        super.onRestart();
    }
}
