/*
 * Fetches a per-question time analysis for one test attempt from a web service and lists it in a
 * RecyclerView that can be filtered to all rows, rows with time saved or rows with time taken.
 * onCreateView binds the views and click handlers. getTimeAnalysis posts form fields taken from
 * the fragment arguments and shared preferences through CallAddr, passing itself to receive the
 * result in getWebResponse. That method shows one of three panels (error, subscription message or
 * list) and fills the three lists that onClick later switches between. The views bound in
 * onCreateView must exist before getTimeAnalysis, the receiver or getWebResponse touch them.
 */
package com.TalviMex.android.TCY_K12.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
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
import com.TalviMex.android.TCY_K12.adapters.TimeAnalysisAdapter;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.model.TimeAnalysisHandler;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimeAnalysisFragment extends Fragment implements OnWebServiceResult, View.OnClickListener {
    /**
     * Root view inflated in onCreateView; every other view field is found inside it.
     */
    View v;

    RecyclerView time_data;
    TextView time_txt, no_item;
    /**
     * model holds every row of the last successful load. takenmodel and savermodel hold subsets
     * that share the same handler objects, so a row whose saved value is neither 0 nor 1 appears
     * only in model.
     */
    List<TimeAnalysisHandler> model = new ArrayList<>();
    List<TimeAnalysisHandler> takenmodel = new ArrayList<>();
    List<TimeAnalysisHandler> savermodel = new ArrayList<>();
    LinearLayout parent;
    ImageView no_network;
    Button all, saver_btn, taken_btn;
    TextView subscribe_txt_msg;
    Button subscribe_btn;
    RelativeLayout subscribed;

    /**
     * Included error layer; image, title, message and try_again are looked up inside it rather
     * than in the root view.
     */
    View noNetwork;
    TextView message, title, try_again;
    ImageView image;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        v = inflater.inflate(R.layout.time_analysis_fragment, container, false);
        time_data = v.findViewById(R.id.time_data);
        time_txt = v.findViewById(R.id.time_txt);
        parent = v.findViewById(R.id.time_analysis_page);
        subscribed = v.findViewById(R.id.subscribed);
        no_item = v.findViewById(R.id.no_item);
        no_network = v.findViewById(R.id.no_network);

        noNetwork = v.findViewById(R.id.network_layer);
        image = noNetwork.findViewById(R.id.image);
        try_again = noNetwork.findViewById(R.id.try_again);
        title = noNetwork.findViewById(R.id.title);
        message = noNetwork.findViewById(R.id.message);

        // The retry label uses the same onClick as the filter buttons, where its id leads back to
        // getTimeAnalysis.
        try_again.setOnClickListener(this);
        CommonUtilities.setTypeface(getActivity(), try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 1);

        all = v.findViewById(R.id.all_btn);
        saver_btn = v.findViewById(R.id.saver_btn);
        taken_btn = v.findViewById(R.id.taken_btn);
        subscribe_txt_msg = v.findViewById(R.id.text_msg);
        subscribe_btn = v.findViewById(R.id.subscribe_btn);

        // All three filter buttons share onClick, which first greys every button and then
        // highlights the one pressed.
        all.setOnClickListener(this);
        saver_btn.setOnClickListener(this);
        taken_btn.setOnClickListener(this);


        return v;
    }

    /**
     * Requires arguments carrying "ttakenId", "main_cat_id" and "test_id"; calling it with no
     * arguments bundle throws on getArguments().
     */
    public void getTimeAnalysis() {

        // Skipped when detached, since both shared preferences and the connectivity check need the
        // activity as a Context.
        if (getActivity() == null)
            return;

        // Form fields sent to the "time_wise_analysis" endpoint, which is appended to the
        // exam-prep base URL below.
        FormBody.Builder mb = new FormBody.Builder();
        mb.add("ttakenid", getArguments().getString("ttakenId"));
        mb.add("user_id", SharedPrefManager.getPrefVal(getActivity(), "user_id"));
        mb.add("category_id", getArguments().getString("main_cat_id"));
        mb.add("test_id", getArguments().getString("test_id"));

        CommonUtilities._Log(CommonUtilities.logs.e, "vals", "ttaken= " + getArguments().getString("ttakenId") + " category_id = " + getArguments().getString("main_cat_id") + " user_id= " + SharedPrefManager.getPrefVal(getActivity(), "user_id")
        +" test_id= "+getArguments().getString("test_id"));

        // Online, every panel is hidden while the request runs and getWebResponse later picks
        // which one to show; offline, the error layer is shown at once with its Try Again label.
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            CallAddr addr = new CallAddr(getActivity(), CommonUtilities.getExamPrepBaseUrl(getActivity()) + "time_wise_analysis", mb, CommonUtilities.SERVICE_TYPE.GET_TIME_ANALYSIS, this);
            parent.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.GONE);

            // The loading overlay goes up before execute and is hidden at the start of
            // getWebResponse, so each answer removes it.
            CommonUtilities.showLoading(getActivity(), addr, "Please wait...", false, false);
            subscribed.setVisibility(View.GONE);
            addr.execute();
        } else {
            // hideLoading here clears any overlay left from an earlier attempt when a retry finds
            // no connection.
            parent.setVisibility(View.GONE);
            CommonUtilities.hideLoading();
            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.nonetwork_img);
            title.setText("Oops!");
            message.setText("Please check your internet connection.");
            try_again.setText("Try Again");
            subscribed.setVisibility(View.GONE);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration in onResume pairs with the unregister in onPause, so broadcasts are handled
        // only while the fragment is in the foreground. The action string matched is the same text
        // as the connectivity message.
        TCYK12.getInstance().trackScreenView("Time wise Analysis");
        getActivity().registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
    }

    @Override
    public void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the catch keeps onPause from crashing in that case.
        try {
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On the connectivity broadcast, keeps an already loaded list on screen and hands parent to
     * CommonUtilities.noNetwork; with nothing loaded it swaps in the full error layer instead.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.getAction().equalsIgnoreCase("Please check your internet connection.")){

                CommonUtilities._Log(CommonUtilities.logs.e,"TimeAnalysisFragment", " receiver="+intent.getAction()+" model.size()="+model.size());

                // model is non-empty only after a successful parse, so this separates "data
                // already shown" from "nothing loaded yet".
                if(model.size() > 0) {
                    CommonUtilities._Log(CommonUtilities.logs.e,"TimeAnalysisFragment", " model.size()="+model.size());
                    CommonUtilities.noNetwork(parent);
                }else {
                    CommonUtilities._Log(CommonUtilities.logs.e,"TimeAnalysisFragment", "else model.size()="+model.size());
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

    /**
     * Handles the CallAddr result. The guards drop answers that arrive after the fragment has left
     * its activity, because every branch touches views or getActivity().
     */
    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE serviceType) {
        if (getActivity() == null)
            return;
        if (isDetached())
            return;
        if (isAdded()) {
            CommonUtilities.hideLoading();
            switch (serviceType) {

                case GET_TIME_ANALYSIS:
                    // An empty body is treated as a lost connection, and the literal "problem"
                    // gets the same error text.
                    if (response.toString().isEmpty()) {
                        showErrorLayout("Please check your internet connection.");
                    } else if (response.equalsIgnoreCase("problem")) {
                        // Unlike showErrorLayout, this branch leaves parent and no_network as they
                        // were; both were already hidden when the request started in the online
                        // branch of getTimeAnalysis.
                        noNetwork.setVisibility(View.VISIBLE);
                        image.setImageResource(R.drawable.nonetwork_img);
                        title.setText("Oops!");
                        message.setText("Please check your internet connection.");
                        try_again.setText("Try Again");
                        subscribed.setVisibility(View.GONE);
                    } else {
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // The checks run in order: success 0 wins, then success 2, and
                            // "user_subscribed" is read only when success is neither. A missing
                            // key makes getInt throw, and the catch below shows the network layer
                            // with its retry button.
                            if (jObj.getInt("success") == 0) {
                                // The two-argument Html.fromHtml exists from API 24 (N); older
                                // devices use the one-argument form. Prefixing "" turns the
                                // Spanned into a plain String, so HTML styling is dropped from the
                                // dialog text.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    CommonUtilities.showDialog(getActivity(), "", "" + Html.fromHtml(jObj.getString("message"), Html.FROM_HTML_MODE_LEGACY), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Closing this dialog also finishes the host activity,
                                            // so a success of 0 always leaves the screen.
                                            CommonUtilities.dialog.dismiss();
                                            getActivity().finish();
                                        }
                                    }, 1, 0);
                                } else {
                                    CommonUtilities.showDialog(getActivity(), "", "" + Html.fromHtml(jObj.getString("message")), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            CommonUtilities.dialog.dismiss();
                                            getActivity().finish();
                                        }
                                    }, 1, 0);
                                }
                            } else if (jObj.getInt("success") == 2) {
                                // success 2 shows the server message on the subscription panel
                                // with HTML kept as styled text and the subscribe button hidden.
                                subscribed.setVisibility(View.VISIBLE);
                                parent.setVisibility(View.GONE);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    subscribe_txt_msg.setText(Html.fromHtml(jObj.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                                } else {
                                    subscribe_txt_msg.setText(Html.fromHtml(jObj.getString("message")));
                                }
                                subscribe_btn.setVisibility(View.GONE);
                            } else if (jObj.getInt("user_subscribed") == 0) {
                                subscribe_btn.setVisibility(View.GONE);
                                subscribed.setVisibility(View.VISIBLE);
                                parent.setVisibility(View.GONE);
                                subscribe_txt_msg.setText(jObj.getString("message"));
                                subscribe_btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                });
                            } else {
                                // Clearing all three lists first keeps a repeat load, such as one
                                // from Try Again, from appending duplicate rows.
                                takenmodel.clear();
                                savermodel.clear();
                                model.clear();
                                parent.setVisibility(View.VISIBLE);
                                subscribed.setVisibility(View.GONE);
                                // saved_time is shown as the server sends it, with no formatting.
                                time_txt.setText(jObj.getString("saved_time"));
                                JSONArray ja = jObj.getJSONArray("time_analysis");
                                // Each entry becomes one handler added to model and, by its saved
                                // value, to one subset. For entries with saved values 0, 1 and 0,
                                // model ends with 3 rows, takenmodel with 2 and savermodel with 1.
                                // A missing key throws mid-loop, leaving the earlier rows in the
                                // lists while the catch shows the error panel and no new adapter
                                // is set.
                                for (int i = 0; i < ja.length(); i++) {
                                    JSONObject item = ja.getJSONObject(i);
                                    TimeAnalysisHandler h = new TimeAnalysisHandler();
                                    h.setQueNo(item.getInt("que_no"));
                                    h.setTopicNAme(item.getString("topic_name"));
                                    h.setTime(item.getString("time"));
                                    h.setSaved(item.getInt("saved"));
                                    h.setResult(item.getInt("result"));
                                    model.add(h);

                                    // saved == 0: time taken, saved == 1: time saved
                                    if (item.getInt("saved") == 0) {
                                        takenmodel.add(h);
                                    } else if (item.getInt("saved") == 1) {
                                        savermodel.add(h);
                                    }
                                }
                                // After a load the list shows every row, the same view the all
                                // button gives.
                                TimeAnalysisAdapter adapter = new TimeAnalysisAdapter(getActivity(), model);
                                time_data.setAdapter(adapter);
                                time_data.setLayoutManager(new LinearLayoutManager(getActivity()));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // JSON parse errors and missing keys both end here with a generic
                            // message.
                            showErrorLayout("Something went wrong.");
                        }
                    }
                    break;
            }
        }
    }

    /** Shows the error panel with its Try Again button in place of the content. */
    private void showErrorLayout(String text) {
        // Used for both the empty-response and the parse-failure paths; it also hides parent and
        // no_network so only the error layer is visible.
        noNetwork.setVisibility(View.VISIBLE);
        image.setImageResource(R.drawable.nonetwork_img);
        title.setText("Oops!");
        message.setText(text);
        try_again.setText("Try Again");
        subscribed.setVisibility(View.GONE);
        parent.setVisibility(View.GONE);
        no_network.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Every click, Try Again included, first returns all three filter buttons to their grey,
        // unselected look; each case below then restyles only its own button.
        all.setBackgroundResource(R.drawable.time_analysis_all_grey_btn);
        saver_btn.setBackgroundResource(R.drawable.time_analysis_saver_grey_btn);
        taken_btn.setBackgroundResource(R.drawable.time_analysis_taken_grey_btn);

        saver_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.saver, 0, 0, 0);
        taken_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.taken, 0, 0, 0);

        taken_btn.setTextColor(Color.parseColor("#a3a3a3"));
        all.setTextColor(Color.parseColor("#a3a3a3"));
        saver_btn.setTextColor(Color.parseColor("#a3a3a3"));

        switch (view.getId()) {
            case R.id.all_btn:

                // A new adapter and layout manager are set on every press rather than reusing the
                // existing ones.
                TimeAnalysisAdapter adapter = new TimeAnalysisAdapter(getActivity(), model);
                time_data.setAdapter(adapter);
                time_data.setLayoutManager(new LinearLayoutManager(getActivity()));

                all.setBackgroundResource(R.drawable.time_analysis_all_btn);
                all.setTextColor(Color.WHITE);
                time_data.setVisibility(View.VISIBLE);
                no_item.setVisibility(View.GONE);
                break;
            case R.id.saver_btn:

                // With no saved-time rows, the list is hidden and a message shown, but the saver
                // button is still highlighted below.
                if (savermodel.size() == 0) {

                    no_item.setText("You did not save any time on any question");
                    time_data.setVisibility(View.GONE);
                    no_item.setVisibility(View.VISIBLE);
                } else {
                    TimeAnalysisAdapter adapter1 = new TimeAnalysisAdapter(getActivity(), savermodel);
                    time_data.setAdapter(adapter1);
                    time_data.setLayoutManager(new LinearLayoutManager(getActivity()));

                    time_data.setVisibility(View.VISIBLE);
                    no_item.setVisibility(View.GONE);
                }
                saver_btn.setBackgroundResource(R.drawable.time_analysis_saver_blue_btn);
                saver_btn.setTextColor(Color.WHITE);

                // Only the selected button gets the white icon; taken_btn is reset to its normal
                // icon.
                saver_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.saver_w, 0, 0, 0);
                taken_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.taken, 0, 0, 0);

                break;
            case R.id.taken_btn:
                // Same handling as the saver filter, using takenmodel and its own empty message.
                if (takenmodel.size() == 0) {

                    no_item.setText("You did not take any time on any question");
                    time_data.setVisibility(View.GONE);
                    no_item.setVisibility(View.VISIBLE);
                } else {
                    TimeAnalysisAdapter adapter2 = new TimeAnalysisAdapter(getActivity(), takenmodel);
                    time_data.setAdapter(adapter2);
                    time_data.setLayoutManager(new LinearLayoutManager(getActivity()));
                    time_data.setVisibility(View.VISIBLE);
                    no_item.setVisibility(View.GONE);
                }

                saver_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.saver, 0, 0, 0);
                // Mirrors the saver case: taken_btn gets the white icon and saver_btn gets its
                // normal one.
                taken_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.taken_w, 0, 0, 0);

                taken_btn.setBackgroundResource(R.drawable.time_analysis_taken_blue_btn);
                taken_btn.setTextColor(Color.WHITE);
                break;
            case R.id.try_again:
                // Re-runs the whole fetch, which hides the current panels and reloads all three
                // lists.
                getTimeAnalysis();
                break;
        }
    }
}
