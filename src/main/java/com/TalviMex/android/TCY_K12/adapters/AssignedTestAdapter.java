/*
 * Feeds a ListView with rows for tests given to the user, each with a name, a first-letter badge,
 * a date and a score. getView reuses a recycled row through the ViewHolder kept as its tag, then
 * binds every field again. Tapping a row opens either the result analysis screen or the phase tabs
 * screen, depending on the status text, and does so only while a network connection is available.
 * Rows are added through addItem, which refreshes the list.
 */
package com.TalviMex.android.TCY_K12.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.TalviMex.android.TCY_K12.Customviews.CustomTextviews;
import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.classes.TestPhasesTabs;
import com.TalviMex.android.TCY_K12.database.DBHelper;
import com.TalviMex.android.TCY_K12.model.AssignedTestHandler;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.testplatform.TestAnalysisNew;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import java.io.File;
import java.util.ArrayList;

public class AssignedTestAdapter extends BaseAdapter {
	ArrayList<AssignedTestHandler> data;
	LayoutInflater inflater;
	Context context;
	String path;
	File file;
	AlertDialog alertDialog1;
	DBHelper dbhelper;
	/**
	 * Four badge colours read once from resources and picked by row position modulo 4.
	 */
	int colors[];
	String test_taken;
	public AssignedTestAdapter(Context context,ArrayList<AssignedTestHandler> data) {
		this.context=context;
		this.data=data;
		// The path is built from the "linked_id" preference at construction time, so a later
		// change to that preference is not picked up.
		this.path=CommonUtilities.getPath(context,SharedPrefManager.getPrefVal(context,"linked_id") ,"");
		inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		colors = new int[4];
        colors[0] = ContextCompat.getColor(context,R.color.col1);
        colors[1] = ContextCompat.getColor(context,R.color.col2);
        colors[2] = ContextCompat.getColor(context,R.color.col3);
        colors[3] = ContextCompat.getColor(context,R.color.col4);
	}
	
	/**
	 * Returns the backing list itself, not a copy. It gives a new empty list only when the list
	 * passed to the constructor was null.
	 */
	public ArrayList<AssignedTestHandler> getList() {
		
		if(data!=null){
			return data;
		}
		else return new ArrayList<>();
	}
	/**
	 * Starts with an empty list filled through addItem. Unlike the other constructor, this one
	 * also gets the database helper.
	 */
	public AssignedTestAdapter(Context context) {
		this.context=context;
		data=new ArrayList<>();
		dbhelper = CommonUtilities.getDBObject(context);
		this.path=CommonUtilities.getPath(context,SharedPrefManager.getPrefVal(context,"linked_id") ,"");
		inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		colors = new int[4];
        colors[0] = ContextCompat.getColor(context,R.color.col1);
        colors[1] = ContextCompat.getColor(context,R.color.col2);
        colors[2] = ContextCompat.getColor(context,R.color.col3);
        colors[3] = ContextCompat.getColor(context,R.color.col4);
	}
	
	
	public void addItem(AssignedTestHandler handler) {
		data.add(handler);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		CommonUtilities._Log(CommonUtilities.logs.e, "ASSIGD_COUNT", ""+data.size());
		return data.size();
	}

	@Override
	public Object getItem(int arg0) {
		return data.get(arg0);
	}

	/**
	 * The row's position is also used as its id, so ids are not stable when items are added.
	 */
	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		final ViewHolder holder;
		// A null view means no recycled row exists, so a new row is inflated and its holder is
		// stored as the tag for later reuse.
		if(v==null)
		{
			v = inflater.inflate(R.layout.assigned_test_row,null);
			holder=new ViewHolder();
			holder.test_name = (TextView) v.findViewById(R.id.test_name);
			holder.test_date = (TextView) v.findViewById(R.id.test_date);
			holder.first_letter = (TextView) v.findViewById(R.id.first_letter);
			holder.score = (TextView) v.findViewById(R.id.score);
			holder.take_test = (TextView) v.findViewById(R.id.upcoming);
			holder.rel_row = (RelativeLayout) v.findViewById(R.id.rel_row);
			holder.download = (CustomTextviews) v.findViewById(R.id.download_icon);
			v.setTag(holder);

		}
		else
		{
			holder = (ViewHolder) v.getTag();
		}
		holder.test_name.setText(data.get(position).getTestName());
		// The test name must not be empty, or charAt(0) throws.
		holder.first_letter .setText(""+data.get(position).getTestName().charAt(0));
		// Example: rows 0 to 3 get col1 to col4, and row 5 wraps to col2 (5 % 4 = 1).
		holder.first_letter.setBackgroundColor(colors[position % 4]);
		holder.test_date.setText(data.get(position).getAdded_date());
		holder.score.setText("Score " + data.get(position).getTotalScore());
		// Status is compared ignoring case. Both available states show the same "Check Result"
		// label, and any other status hides it.
		if (data.get(position).getStatus().equalsIgnoreCase("Result Available")) {
			// check for status
			holder.take_test.setVisibility(View.VISIBLE);
			holder.take_test.setText("Check Result");
		} else if (data.get(position).getStatus().equalsIgnoreCase("Report Available")) {
			// check for status
			holder.take_test.setVisibility(View.VISIBLE);
			holder.take_test.setText("Check Result");
		} else {
			holder.take_test.setVisibility(View.GONE);
		}
		// Tapping a row with any other status, while online, does nothing.
		holder.rel_row.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
					if (data.get(position).getStatus().equalsIgnoreCase("Result Available")) {

						// Sends the category and test id as strings, plus a marker extra set to 1.
						Intent i_live = new Intent(context, TestAnalysisNew.class);
						i_live.putExtra("main_cat_id", "" + data.get(position).getCategory());
						i_live.putExtra("test_id", "" + data.get(position).getTestId());
						i_live.putExtra("came_from_sas", 1);
						((Activity) context).finish();
						context.startActivity(i_live);

					} else if (data.get(position).getStatus().equalsIgnoreCase("Report Available")) {

						Intent intent = new Intent(context, TestPhasesTabs.class);

						// The test id and lot id must be numeric strings, or parseInt throws. They
						// are sent as ints, not strings.
						int testId = Integer.parseInt(data.get(position).getTestId());
						int lot_id = Integer.parseInt(data.get(position).getLot_id());
						CommonUtilities._Log(CommonUtilities.logs.e, "TESTID", testId + "");
						intent.putExtra("test_id", testId);
						intent.putExtra("test_name", data.get(position).getTestName());
						intent.putExtra("que_count", data.get(position).getTotQues());
						intent.putExtra("phase", data.get(position).getPhase_text());

						intent.putExtra("lot_id", lot_id);
						context.startActivity(intent);
						((Activity) context).finish();
					}
				} else {
					Toast.makeText(context, context.getString(R.string.error_no_network), Toast.LENGTH_SHORT).show();
				}

			}
		});
		// The typeface is set on every bind, so recycled rows also get the font.
		CommonUtilities.setTypeface(context, holder.test_date, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
		CommonUtilities.setTypeface(context, holder.test_name, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
		CommonUtilities.setTypeface(context, holder.score, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
		CommonUtilities.setTypeface(context, holder.take_test, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
		return v;
	}
	/**
	 * Caches the row's views so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView test_name,test_date,score,first_letter,take_test;
		RelativeLayout rel_row;
		CustomTextviews download;
		
	}
	
}
