/*
 * Shows one test's results as pages in a non-swipeable pager, with a row of buttons choosing the
 * page. onCreate reads the launch extras, builds the page list in getFragments, gives it to
 * GeneralAnalysisAdapter and loads the brief page directly. After that, each page's data is loaded
 * by onPageSelected when the page is reached. setButtons enables or disables the buttons from the
 * DTflag of the local test_info row. It runs once in onCreate when that row exists, and again on
 * each TEST_UPLOADED broadcast received while the activity is resumed. Static fields expose the
 * activity, pager and root layout to other classes and are cleared on destroy.
 */
package com.TalviMex.android.TCY_K12.analytics;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.TalviMex.android.TCY_K12.Customviews.NonSwipeableViewPager;
import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.adapters.GeneralAnalysisAdapter;
import com.TalviMex.android.TCY_K12.classes.TutorDashboardNew;
import com.TalviMex.android.TCY_K12.database.DBHelper;
import com.TalviMex.android.TCY_K12.classes.B2CHomepage;
import com.TalviMex.android.TCY_K12.testplatform.TestViewFragmentNew;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.Constants;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class GeneralAnalysisRemedial extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	ProgressDialog pd;
	BriefAnalysisFragment briefAnalysisFragment;
	SectionalAnalysisFragment sectionalAnalysisFragment;
	TimeAnalysisFragment timeAnalysisFragment;
	ComparativeAnalysisFragment comparativeAnalysisFragment;
	TestViewFragmentNew testFrag;
	String path;
	Toolbar analysis_toolbar;
	/**
	 * Set in onCreate. onDestroy clears it only while generalAnalysisAct still points at this
	 * instance, so destroying an older instance leaves a newer one's references in place.
	 */
	public static NonSwipeableViewPager analysisPager;
	GeneralAnalysisAdapter adapter;
	/**
	 * List order fixes the pager positions that onClick and onPageSelected hardcode: 0 brief, 1
	 * question-wise, 2 sectional, 3 time, and 4 comparative, which exists only when test_id lacks
	 * "gen".
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	DBHelper dbHelper;
	public static LinearLayout generalAnalysis;
	Bundle testBundle;
	Button brief_btn, que_wise_btn,sectional_btn,time_btn,comparative_btn;
	public static GeneralAnalysisRemedial generalAnalysisAct;
	public static String testattempted_res = "";

	ImageView image;
	TextView try_again, title, message;
	View noNetwork;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.general_analysis);

		// Publishes this instance first. onDestroy compares against it before clearing the static
		// fields.
		generalAnalysisAct = GeneralAnalysisRemedial.this;

		testBundle = new Bundle();

		path = CommonUtilities.externalPath(this);
		dbHelper =  CommonUtilities.getDBObject(this);
		analysisPager = (NonSwipeableViewPager)findViewById(R.id.analysisPager);
		analysis_toolbar = (Toolbar) findViewById(R.id.analysis_toolbar);
		generalAnalysis = (LinearLayout)findViewById(R.id.general_analysis_page);

		setSupportActionBar(analysis_toolbar);
		// A missing extras bundle is caught and logged here, leaving the default title and no
		// subtitle. A missing key just passes null to the setters.
		try {
			setTitle(getIntent().getExtras().getString("test_name"));
			analysis_toolbar.setSubtitle(getIntent().getExtras().getString("date"));
		}catch(Exception e){
			e.printStackTrace();
		}
		analysis_toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
		analysis_toolbar.setSubtitleTextColor(ContextCompat.getColor(this, R.color.title_color));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		noNetwork = findViewById(R.id.network_layer);

		image = (ImageView) noNetwork.findViewById(R.id.image);
		try_again = (TextView) noNetwork.findViewById(R.id.try_again);
		CommonUtilities.setTypeface(this, try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 1);
		title = (TextView) noNetwork.findViewById(R.id.title);
		message = (TextView) noNetwork.findViewById(R.id.message);
		try_again.setOnClickListener(this);

		brief_btn = (Button) findViewById(R.id.brief_analysis);
		que_wise_btn = (Button) findViewById(R.id.que_wise);
		sectional_btn = (Button) findViewById(R.id.section_wise);
		time_btn = (Button) findViewById(R.id.time_wise);
		comparative_btn = (Button) findViewById(R.id.comparative_btn);

		//For general test, no comparative analysis
		if(getIntent().getExtras().getString("test_id").contains("gen")) {
			comparative_btn.setVisibility(View.GONE);
		}
		// Bundle.getBoolean defaults to false, so the button is hidden unless the extra is true.
		// The sectional fragment is added at position 2 either way.
		if(getIntent().getExtras().getBoolean("show_sectional_analysis")) {
			sectional_btn.setVisibility(View.VISIBLE);
		}else{
			sectional_btn.setVisibility(View.GONE);
		}

		// Besides returning the list, getFragments assigns the fragment fields that onPageSelected
		// calls into. It must therefore run before any page can be selected.
		fragments.addAll(getFragments());   //adding all fragments to list

		adapter = new GeneralAnalysisAdapter(getSupportFragmentManager(), fragments); //generating adapter for remedial results

		analysisPager.setAdapter(adapter);  //showing fragments depending on list in adapter

		pd = new ProgressDialog(this);

		brief_btn.setOnClickListener(this);
		que_wise_btn.setOnClickListener(this);
		sectional_btn.setOnClickListener(this);
		time_btn.setOnClickListener(this);
		comparative_btn.setOnClickListener(this);

		((BriefAnalysisFragment)adapter.getItem(0)).setData();           //calling setData in Brief Analysis fragment


		analysisPager.addOnPageChangeListener(this);
		// The count checks for a local test_info row matching this test_id and the linked user id
		// from preferences. With no row, the buttons keep their layout state until a TEST_UPLOADED
		// broadcast runs setButtons.
		if(dbHelper.getFullCount("test_info", "test_id= "+sqlLiteral(getIntent().getStringExtra("test_id"))+" AND user_id= "+ sqlLiteral(SharedPrefManager.getPrefVal(GeneralAnalysisRemedial.this, "sas_linked_id"))) >0 )
			setButtons();


	}


	/**
	 * sqlEscapeString wraps the text in single quotes and doubles any quote inside, e.g. ab'c
	 * becomes 'ab''c'. String.valueOf turns a null value into the text "null".
	 */
	private static String sqlLiteral(Object value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Pairs with the registration in onResume. A failure here, such as the receiver not
			// being registered, is only logged.
			unregisterReceiver(receiver);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (generalAnalysisAct == this) {
			generalAnalysisAct = null;
			analysisPager = null;
			generalAnalysis = null;
		}
	}

	/*
	 * enables or disables the analysis buttons depending on the DTflag of the test
	 */
	public void setButtons(){

		// Reads DTflag from the same row that the count in onCreate looks for.
		String test_DTflag = dbHelper
				.getValue("test_info",
						"DTflag",
						"test_id= "
								+ sqlLiteral(getIntent().getStringExtra("test_id"))
								+ " AND user_id= "
								+ sqlLiteral(SharedPrefManager.getPrefVal(GeneralAnalysisRemedial.this,
								"sas_linked_id")));
		// A null value, or "N" in either case, disables the buttons; any other value enables them.
		// brief_btn only changes clickability and keeps its background and text colour.
		if (test_DTflag != null
				&& !test_DTflag.equalsIgnoreCase("N")){
			brief_btn.setClickable(true);
			que_wise_btn.setEnabled(true);
			comparative_btn.setEnabled(true);
			sectional_btn.setEnabled(true);
			time_btn.setEnabled(true);

			comparative_btn.setBackgroundResource(R.drawable.analysis_option_selected);
			time_btn.setBackgroundResource(R.drawable.analysis_option_selected);
			sectional_btn.setBackgroundResource(R.drawable.analysis_option_selected);
			que_wise_btn.setBackgroundResource(R.drawable.analysis_option_selected);

			que_wise_btn.setTextColor(Color.parseColor("#0086c5"));
			time_btn.setTextColor(Color.parseColor("#0086c5"));
			sectional_btn.setTextColor(Color.parseColor("#0086c5"));
			comparative_btn.setTextColor(Color.parseColor("#0086c5"));
		}
		else{
			brief_btn.setClickable(false);
			que_wise_btn.setEnabled(false);
			comparative_btn.setEnabled(false);
			sectional_btn.setEnabled(false);
			time_btn.setEnabled(false);

			comparative_btn.setBackgroundResource(R.drawable.analysis_btn_disabled);
			time_btn.setBackgroundResource(R.drawable.analysis_btn_disabled);
			sectional_btn.setBackgroundResource(R.drawable.analysis_btn_disabled);
			que_wise_btn.setBackgroundResource(R.drawable.analysis_btn_disabled);


			comparative_btn.setTextColor(Color.parseColor("#BEBBBA"));
			que_wise_btn.setTextColor(Color.parseColor("#BEBBBA"));
			sectional_btn.setTextColor(Color.parseColor("#BEBBBA"));
			time_btn.setTextColor(Color.parseColor("#BEBBBA"));
		}
	}


	/**
	 * Live only between onResume and onPause. Uploads reported while paused do not refresh the
	 * buttons until the next event.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if(intent.getAction().equals("TEST_UPLOADED")){

				setButtons();
			}

		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on every resume, for the TEST_UPLOADED action only.
		registerReceiver(receiver, new IntentFilter("TEST_UPLOADED"));
	}

	 /*
	  * called once to create all tabs
	  */

	private List<Fragment> getFragments(){

		List<Fragment> fList = new ArrayList<Fragment>();
		// One Bundle instance carries test_id, ttakenId and the category extras, and is shared as
		// arguments by the brief, sectional, time and comparative fragments.
		briefAnalysisFragment = new BriefAnalysisFragment();

		Bundle bundle = new Bundle();

		bundle.putString("test_id", getIntent().getStringExtra("test_id"));
		bundle.putString("ttakenId", getIntent().getStringExtra("ttakenId"));
		bundle.putString("main_cat_id", getIntent().getExtras().getString("main_cat_id"));
		bundle.putString("main_cat_name", getIntent().getExtras().getString("main_cat_name"));

		//Passing data to the fragment through a bundle
		briefAnalysisFragment.setArguments(bundle);

		// The question-wise page gets its own arguments in the testBundle field, which onCreate
		// creates before calling this method.
		testFrag = new TestViewFragmentNew();
		testBundle.putString("test_id", getIntent().getStringExtra("test_id"));
		testBundle.putString("ttakenId", getIntent().getStringExtra("ttakenId"));
		testBundle.putInt("lang", getIntent().getExtras().getInt("lang"));
		testBundle.putBoolean("languageFlag", getIntent().getExtras().getBoolean("languageFlag"));
		CommonUtilities._Log(CommonUtilities.logs.e, "Language flag ", getIntent().getExtras().getBoolean("languageFlag")+"lang General "+getIntent().getExtras().getInt("lang"));
		testBundle.putInt("test_mode", 1);
		testBundle.putBoolean("boolFlag", false);
		testBundle.putString("main_cat_id", getIntent().getExtras().getString("main_cat_id"));
		testBundle.putString("main_cat_name", getIntent().getExtras().getString("main_cat_name"));

		testBundle.putBoolean("no_entry_in_database",getIntent().getExtras().getBoolean("no_entry_in_database"));
		testFrag.setArguments(testBundle);

		sectionalAnalysisFragment = new SectionalAnalysisFragment();
		sectionalAnalysisFragment.setArguments(bundle);

		timeAnalysisFragment = new TimeAnalysisFragment();
		timeAnalysisFragment.setArguments(bundle);

		comparativeAnalysisFragment = new ComparativeAnalysisFragment();
		comparativeAnalysisFragment.setArguments(bundle);

		// The add order here is what fixes positions 0 to 3.
		fList.add(briefAnalysisFragment);
		fList.add(testFrag);
		fList.add(sectionalAnalysisFragment);
		fList.add(timeAnalysisFragment);

		if(!getIntent().getExtras().getString("test_id").contains("gen")) {
			fList.add(comparativeAnalysisFragment);
		}

		return fList;
	}

	 /*
	  * sets all the tab buttons to unselected color
	  */
	 private void setButtonColors(){
		 // Resets all five buttons to the unselected look. Each onClick case then restyles only
		 // the clicked button.
		 comparative_btn.setBackgroundResource(R.drawable.analysis_option_selected);
		time_btn.setBackgroundResource(R.drawable.analysis_option_selected);
		brief_btn.setBackgroundResource(R.drawable.analysis_option_selected);
		sectional_btn.setBackgroundResource(R.drawable.analysis_option_selected);
		que_wise_btn.setBackgroundResource(R.drawable.analysis_option_selected);

		
		
		brief_btn.setTextColor(Color.parseColor("#0086c5"));
		que_wise_btn.setTextColor(Color.parseColor("#0086c5"));
		time_btn.setTextColor(Color.parseColor("#0086c5"));
		sectional_btn.setTextColor(Color.parseColor("#0086c5"));
		comparative_btn.setTextColor(Color.parseColor("#0086c5"));
		
	}

	@Override
	public void onClick(View v) {
		int sdkVersion = Build.VERSION.SDK_INT;

		// Each case resets the styles, highlights the clicked button and moves the pager.
		// ViewPager does not report a selection when the target equals the current item, so
		// clicking the button for the page already shown does not reload its data.
		switch (v.getId()) {

			case R.id.brief_analysis:
				setButtonColors();
				brief_btn.setBackgroundResource(R.drawable.pack_selected_btn_states);
				brief_btn.setTextColor(Color.WHITE);

				analysisPager.setCurrentItem(0);
				break;
			case R.id.comparative_btn:
				setButtonColors();
				comparative_btn.setBackgroundResource(R.drawable.pack_selected_btn_states);
				comparative_btn.setTextColor(Color.WHITE);

				// Reached only when the comparative button is visible, which means the fourth
				// fragment exists.
				analysisPager.setCurrentItem(4);
				break;
			case R.id.que_wise:
				setButtonColors();
				que_wise_btn.setBackgroundResource(R.drawable.pack_selected_btn_states);
				que_wise_btn.setTextColor(Color.WHITE);

				analysisPager.setCurrentItem(1);
				break;
			case R.id.section_wise:
				setButtonColors();
				sectional_btn.setBackgroundResource(R.drawable.pack_selected_btn_states);
				sectional_btn.setTextColor(Color.WHITE);

				analysisPager.setCurrentItem(2);
				break;
			case R.id.time_wise:
				setButtonColors();
				time_btn.setBackgroundResource(R.drawable.pack_selected_btn_states);
				time_btn.setTextColor(Color.WHITE);

				analysisPager.setCurrentItem(3);
				break;
			default:
				break;
		}

	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menuwithhome, menu);
		return super.onCreateOptionsMenu(menu);
	}	

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
		// Up navigation goes through onBackPressed, so it also sets Constants.isReloadRem before
		// finishing.
		case android.R.id.home:this.onBackPressed();		
									
									overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
									break;
		case R.id.action_home:
			// CLEAR_TOP removes any activities above the home screen's existing instance in the
			// task. The slide animation matches the one used for Up.
			Intent home = null;
			// A user_type of 8 goes to TutorDashboardNew; every other value, including a missing
			// one, goes to B2CHomepage.
			if(SharedPrefManager.getIntPrefVal(GeneralAnalysisRemedial.this, "user_type") == 8){
				home = new Intent(GeneralAnalysisRemedial.this, TutorDashboardNew.class);
			}else{
				home = new Intent(GeneralAnalysisRemedial.this, B2CHomepage.class);
			}
			home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(home);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(menuItem);
	}
	

	@Override
	public void onPageSelected(int selected) {
		// Called on every selection, so returning to a page fetches its data again. Each case
		// relies on the fragment field assigned in getFragments for that position.
		switch (selected){
			case 0:
				briefAnalysisFragment.setData();
				break;
			case 1:
				testFrag.getInfo();
				break;
			case 2:
				sectionalAnalysisFragment.getSectionalAnalysis();
				break;
			case 3:
				timeAnalysisFragment.getTimeAnalysis();
				break;
			case 4:
				comparativeAnalysisFragment.getData();
			default:
				break;

		}
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onBackPressed() {
		// Sets the shared reload flag before the default back handling finishes the activity.
		Constants.isReloadRem = true;
		super.onBackPressed();
	}

	
}
