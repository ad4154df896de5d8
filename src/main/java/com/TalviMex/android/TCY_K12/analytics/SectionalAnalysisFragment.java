/*
 * Loads and shows the per-section results of one taken test. getSectionalAnalysis is called by the
 * host activity when this page is selected, or by the retry button. When online, it posts the
 * ttakenId argument as testtaken_id to section_wise_analysis; when offline, it shows the
 * no-network layer instead. getWebResponse parses the reply into one of several outcomes: a
 * closing dialog, a message panel, or a list of SectionwiseAnalysisHandler rows in a RecyclerView.
 * While the fragment is resumed, a broadcast receiver reacts to a no-network action.
 */
package com.TalviMex.android.TCY_K12.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.TCYK12;
import com.TalviMex.android.TCY_K12.adapters.SectionwiseAnalysisAdapter;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.model.SectionwiseAnalysisHandler;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class SectionalAnalysisFragment extends Fragment implements OnWebServiceResult{
	RecyclerView section_data;
	View v;
	SectionwiseAnalysisHandler handler;
	/**
	 * Reused across loads and cleared before each refill. Its size tells the receiver whether
	 * content is already on screen.
	 */
	List<SectionwiseAnalysisHandler> models = new ArrayList<SectionwiseAnalysisHandler>();
	TextView subscribe_txt_msg;
	Button subscribe_btn;
	LinearLayout parent;
	RelativeLayout subscribed,output;

	ImageView no_network, image;
	TextView try_again, title, message;
	View noNetwork;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// All view fields are bound here. getSectionalAnalysis and getWebResponse use them, so
		// both need onCreateView to have run first.
		v = inflater.inflate(R.layout.sectional_analysis, container,false);

		section_data = (RecyclerView) v.findViewById(R.id.sectional_data);

		parent = (LinearLayout)v.findViewById(R.id.sectional_analysis_page);
		subscribed = (RelativeLayout) v.findViewById(R.id.subscribed);
		output = (RelativeLayout) v.findViewById(R.id.output);
		subscribe_txt_msg = (TextView) v.findViewById(R.id.text_msg);
		subscribe_btn = (Button) v.findViewById(R.id.subscribe_btn);

		no_network = (ImageView) v.findViewById(R.id.no_network);

		noNetwork = v.findViewById(R.id.network_layer);

		image = (ImageView) noNetwork.findViewById(R.id.image);
		try_again = (TextView) noNetwork.findViewById(R.id.try_again);
		title = (TextView) noNetwork.findViewById(R.id.title);
		message = (TextView) noNetwork.findViewById(R.id.message);
		// Retry repeats the whole request, including the connectivity check.
		try_again.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getSectionalAnalysis();
			}
		});
		CommonUtilities.setTypeface(getActivity(), try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 1);

		return v;
	}

	/*
	 * method to get sectional analysis from server provides section wise test details
	 */
	public void getSectionalAnalysis(){
		// Returns quietly when the fragment has no host activity, since every later step needs
		// one.
		if (getActivity() == null){
			return ;
		}
		FormBody.Builder formBuilder = new FormBody.Builder();
		formBuilder.add("testtaken_id", getArguments().getString("ttakenId"));
		if(NetworkStatus.getInstance(getActivity()).isConnectedToInternet()){
			// This fragment is passed as the callback, so the reply arrives in getWebResponse
			// tagged GET_SECTIONAL_ANALYSIS. The loader shown below is hidden there.
			CallAddr sendRequest = new CallAddr(getActivity(), CommonUtilities.getExamPrepBaseUrl(getActivity()) + "section_wise_analysis", formBuilder, CommonUtilities.SERVICE_TYPE.GET_SECTIONAL_ANALYSIS, SectionalAnalysisFragment.this);
			parent.setVisibility(View.GONE);
			no_network.setVisibility(View.GONE);
			noNetwork.setVisibility(View.GONE);
			CommonUtilities.showLoading(getActivity(), sendRequest, "Please wait...", false, false);
			subscribed.setVisibility(View.GONE);
			sendRequest.execute();
		}
		else{
			// Offline path: hides content and the subscription panel, and shows the retry layer
			// without sending anything.
			parent.setVisibility(View.GONE);
			CommonUtilities.hideLoading();
			no_network.setVisibility(View.GONE);
			subscribed.setVisibility(View.GONE);
			noNetwork.setVisibility(View.VISIBLE);
			image.setImageResource(R.drawable.nonetwork_img);
			title.setText("Oops!");
			message.setText("Please check your internet connection.");
			try_again.setText("Try Again");
		}
	}

	/**
	 * The action this receiver matches is the message text itself; onResume registers with the
	 * same string.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if(intent.getAction().equalsIgnoreCase("Please check your internet connection.")){

				// With sections already loaded, CommonUtilities.noNetwork is applied to parent.
				// With nothing loaded, the full no-network layer replaces the page.
				if(models.size()>0){
					CommonUtilities.noNetwork(parent);
				}else{
					parent.setVisibility(View.GONE);
					CommonUtilities.hideLoading();
					no_network.setVisibility(View.GONE);
					noNetwork.setVisibility(View.VISIBLE);
					image.setImageResource(R.drawable.nonetwork_img);
					title.setText("Oops!");
					message.setText("Please check your internet connection.");
					try_again.setText("Try Again");
				}
			}
		}

	};

	@Override
	public void onResume() {
		super.onResume();
		TCYK12.getInstance().trackScreenView("Sectional Analysis");
		// Registered on each resume and unregistered in onPause.
		getActivity().registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
	}

	@Override
	public void onPause() {
		super.onPause();
		try{
			getActivity().unregisterReceiver(receiver);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType) {
		// The reply can arrive after the fragment has left its activity. These checks drop it
		// then, because the views and dialogs need a live host.
		if (getActivity() == null){
			return;
		}

		if(isDetached()){
			return;
		}

		if(isAdded()){
			// Content is shown and the loader hidden before parsing, whatever the outcome.
			parent.setVisibility(View.VISIBLE);
			CommonUtilities.hideLoading();
			switch (serviceType) {
			case GET_SECTIONAL_ANALYSIS:

				// An empty body goes straight to the error dialog.
				if(result.toString().isEmpty()){
					showErrorAndFinish();
				}
				else {
					try {
						JSONObject sectionDetailsJSON = new JSONObject(result);
						// success 0 shows the server message as HTML in a dialog whose button
						// closes the host activity. Appending "" turns the Spanned into a plain
						// String.
						if (sectionDetailsJSON.getInt("success") == 0) {
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
								CommonUtilities.showDialog(getActivity(), "", Html.fromHtml(sectionDetailsJSON.getString("message"), Html.FROM_HTML_MODE_LEGACY)+"", new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										CommonUtilities.dialog.dismiss();
										getActivity().finish();
									}
								}, 1, 0);
							}
							else{
								CommonUtilities.showDialog(getActivity(), "", Html.fromHtml(sectionDetailsJSON.getString("message"))+"", new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										CommonUtilities.dialog.dismiss();
										getActivity().finish();
									}
								}, 1, 0);
							}
						} else {
							// user_subscribed is checked before success == 2, so an unsubscribed
							// user sees the message even when success is 2. If the key is missing,
							// getInt throws, and the catch below shows an error dialog.
							if(sectionDetailsJSON.getInt("user_subscribed") == 0){
								// This message is set as plain text, while the success 2 branch
								// below renders its message as HTML.
								subscribe_btn.setVisibility(View.GONE);
								subscribed.setVisibility(View.VISIBLE);
								output.setVisibility(View.GONE);
								subscribe_txt_msg.setText(sectionDetailsJSON.getString(
										"message"));
								subscribe_btn.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {

									}
								});
							}
							else if(sectionDetailsJSON.getInt("success")==2)
							{
								subscribed.setVisibility(View.VISIBLE);
								output.setVisibility(View.GONE);
								if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
									subscribe_txt_msg.setText(Html.fromHtml(sectionDetailsJSON.getString(
											"message"), Html.FROM_HTML_MODE_LEGACY));
								}else {
									subscribe_txt_msg.setText(Html.fromHtml(sectionDetailsJSON.getString(
											"message")));
								}
								subscribe_btn.setVisibility(View.GONE);
							}
							else{
								// Reached for any other success value when user_subscribed is
								// non-zero, e.g. success 1 with user_subscribed 1.
								subscribed.setVisibility(View.GONE);
								output.setVisibility(View.VISIBLE);
								// Clearing makes a reload replace the rows instead of appending to
								// them.
								models.clear();

								JSONArray sectionAnalysisDetails = sectionDetailsJSON
										.getJSONArray("sections");

								// Each section object must hold all seven keys. A missing key
								// throws into the catch below, leaving models with only the
								// sections read so far.
								for (int i = 0; i < sectionAnalysisDetails.length(); i++) {
									JSONObject sec_obj = sectionAnalysisDetails
											.getJSONObject(i);
									handler = new SectionwiseAnalysisHandler();
									handler.setSec_name(sec_obj.getString("sec_name"));
									handler.setSec_attempt(sec_obj
											.getString("sec_attempt"));
									handler.setSec_correct(sec_obj
											.getString("sec_correct"));
									handler.setSec_score(sec_obj.getString("sec_score"));
									handler.setSec_timetaken(sec_obj
											.getString("sec_timetaken"));
									handler.setSec_ques(sec_obj.getString("sec_ques"));
									handler.setSec_num(sec_obj.getString("sec_num"));

									models.add(handler);
								}
								// A new adapter and layout manager are attached on every
								// successful load.
								SectionwiseAnalysisAdapter adapter = new SectionwiseAnalysisAdapter(
										getActivity(), models);
								section_data.setAdapter(adapter);
								section_data.setLayoutManager(new LinearLayoutManager(
										getActivity()));
							}
						}
					}
					catch(Exception e)
					{
						// Parse failures are logged and shown as an error dialog that closes the
						// host activity. The loader is already hidden and parent is visible at this point.
						e.printStackTrace();
						showErrorAndFinish();
					}
				}
				break;

			default:
				break;

			}
		}
	}

	/** Shows the error dialog; its button closes the host activity. */
	private void showErrorAndFinish() {
		// Closes the dialog through the shared CommonUtilities.dialog field before finishing the
		// host activity.
		CommonUtilities.showDialog(getActivity(), "", "An error occurred! Please try again.", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CommonUtilities.dialog.dismiss();
				getActivity().finish();
			}
		}, 1, 0);
	}

}
