/*
 * Shows how the user's result on one test compares with the topper's, inside a pager of analysis
 * pages. onCreateView binds the views and keeps the scrolling content hidden. getData then posts
 * the user, test, category and attempt ids to a "friendsInCommon" service through CallAddr, with a
 * loading dialog shown. The reply comes back through getWebResponse, which acts only while the
 * analysis pager shows page index 4. It shows either a server message or five comparison rows, two
 * round photos, two percentile bars and a column chart drawn in a WebView by loadHtml. A receiver
 * that is live between onResume and onPause, and the offline branch of getData, both switch to the
 * no-network layer, while an empty or unparsable reply opens a dialog that closes the host
 * activity.
 */
package com.TalviMex.android.TCY_K12.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.TCYK12;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ComparativeAnalysisFragment extends Fragment implements OnWebServiceResult {

    /**
     * Root view from onCreateView; every other view field is looked up inside it, so none of them
     * are usable before onCreateView runs.
     */
    View v;
    TextView try_again, title, message, subscribe_txt_msg;
    View noNetwork;
    Button subscribe_btn;
    /**
     * imageView1 gets the user's photo and imageView2 the topper's, each loaded from the "image"
     * object of the reply and cropped to a circle.
     */
    ImageView image, imageView1, imageView2, no_network;
    /**
     * output holds the comparison rows and photos; it and subscribed are shown one at a time,
     * depending on the reply.
     */
    LinearLayout output;
    RelativeLayout subscribed;
    /**
     * Scrolling container for all results; it stays GONE until getWebResponse receives a success
     * value other than 0.
     */
    ScrollView parent;

    // rows
    View first_row, second_row, third_row, fourth_row, fifth_row;

    // first row
    TextView first_tv_1, first_tv_2, first_tv_3;

    // second row
    TextView second_tv_1, second_tv_2, second_tv_3;
    /**
     * Two bars in the second row that show the user's and the topper's percentile as progress
     * values.
     */
    ProgressBar progressBar2, progressBar3;

    // third row
    TextView third_tv_1, third_tv_2, third_tv_3;

    // fourth row
    TextView fourth_tv_1, fourth_tv_2, fourth_tv_3;

    // fifth row
    TextView fifth_tv_1, fifth_tv_2, fifth_tv_3;

    // view of first row
    View view_first_row;

    // web view for toppers
    WebView web_view;

    /**
     * Spinner above the chart; the WebViewClient hides it once the chart page finishes loading.
     */
    ProgressBar progress_web;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching here as well would add it twice.
        v = inflater.inflate(R.layout.comparative_analysis, container, false);

        // initializing parent and making it's visibility to GONE
        parent = (ScrollView) v.findViewById(R.id.parent);
        // Hiding the content until a reply arrives keeps the empty header and placeholder rows
        // from showing while the loading dialog is up.
        parent.setVisibility(View.GONE);

        progress_web = (ProgressBar) v.findViewById(R.id.progress_web);

        imageView1 = (ImageView) v.findViewById(R.id.img_1);
        imageView2 = (ImageView) v.findViewById(R.id.img_2);

        subscribed = (RelativeLayout) v.findViewById(R.id.subscribed);

        output = (LinearLayout) v.findViewById(R.id.output);

        subscribe_txt_msg = (TextView) v.findViewById(R.id.text_msg);

        // button
        subscribe_btn = (Button) v.findViewById(R.id.subscribe_btn);

        no_network = (ImageView) v.findViewById(R.id.no_network);
        noNetwork = v.findViewById(R.id.network_layer);
        // These four views are looked up inside the no-network layer rather than the root view, so
        // matching ids in other included layouts cannot be picked up by mistake.
        image = (ImageView) noNetwork.findViewById(R.id.image);
        try_again = (TextView) noNetwork.findViewById(R.id.try_again);
        title = (TextView) noNetwork.findViewById(R.id.title);
        message = (TextView) noNetwork.findViewById(R.id.message);

        // Retrying just calls getData again; when a connection is present it hides this layer
        // before the new request starts.
        try_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });

        CommonUtilities.setTypeface(getActivity(), try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.BOLD);

        // first row
        first_row = v.findViewById(R.id.first_row);
        // The five rows reuse one layout, so tv_1, tv_2 and tv_3 are looked up within each row
        // view. Column 1 holds the label, column 2 the user's value and column 3 the topper's
        // value, as filled in getWebResponse.
        first_tv_1 = (TextView) first_row.findViewById(R.id.tv_1);
        // The first row serves as the header (NAME / YOU / topper name), so all three of its cells
        // are bold.
        first_tv_1.setTypeface(null, Typeface.BOLD);
        first_tv_2 = (TextView) first_row.findViewById(R.id.tv_2);
        first_tv_2.setTypeface(null, Typeface.BOLD);
        first_tv_2.setTextColor(Color.parseColor("#202020"));
        first_tv_3 = (TextView) first_row.findViewById(R.id.tv_3);
        first_tv_3.setTypeface(null, Typeface.BOLD);
        first_tv_3.setTextColor(Color.parseColor("#202020"));

        // second row
        second_row = v.findViewById(R.id.second_row);
        second_tv_1 = (TextView) second_row.findViewById(R.id.tv_1);
        second_tv_2 = (TextView) second_row.findViewById(R.id.tv_2);
        second_tv_3 = (TextView) second_row.findViewById(R.id.tv_3);
        progressBar2 = (ProgressBar) second_row.findViewById(R.id.progress_2);
        // Only the second row, the percentile row, carries bars, so they are made visible for that
        // row alone.
        progressBar2.setVisibility(View.VISIBLE);
        progressBar3 = (ProgressBar) second_row.findViewById(R.id.progress_3);
        progressBar3.setVisibility(View.VISIBLE);

        // Each bar gets its own drawable from a separate getDrawable call. A single shared
        // Drawable object would hold one level and one set of bounds, so the two bars would
        // overwrite each other's progress.
        Drawable draw = ContextCompat.getDrawable(getActivity(), R.drawable.custom_progressbar);
        progressBar2.setProgressDrawable(draw);
        Drawable draw1 = ContextCompat.getDrawable(getActivity(), R.drawable.custom_progressbar);
        progressBar3.setProgressDrawable(draw1);

        // third row
        third_row = v.findViewById(R.id.third_row);
        third_tv_1 = (TextView) third_row.findViewById(R.id.tv_1);
        third_tv_2 = (TextView) third_row.findViewById(R.id.tv_2);
        third_tv_3 = (TextView) third_row.findViewById(R.id.tv_3);

        // fourth row
        fourth_row = v.findViewById(R.id.fourth_row);
        fourth_tv_1 = (TextView) fourth_row.findViewById(R.id.tv_1);
        fourth_tv_2 = (TextView) fourth_row.findViewById(R.id.tv_2);
        fourth_tv_3 = (TextView) fourth_row.findViewById(R.id.tv_3);

        // fifth row
        fifth_row = v.findViewById(R.id.fifth_row);
        fifth_tv_1 = (TextView) fifth_row.findViewById(R.id.tv_1);
        fifth_tv_2 = (TextView) fifth_row.findViewById(R.id.tv_2);
        fifth_tv_3 = (TextView) fifth_row.findViewById(R.id.tv_3);

        web_view = (WebView) v.findViewById(R.id.web_view);

        // JavaScript has to be on because the page from loadHtml draws its chart by script once
        // the charting library loads.
        web_view.getSettings().setJavaScriptEnabled(true);
        web_view.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished runs after the HTML from loadHtml has loaded, which is the signal
                // used to remove the chart spinner.
                progress_web.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            }

        });

        return v;
    }


    //receiver to receive the no network
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered only for this exact action in onResume, so every intent
            // delivered here passes the check. The action text is also the text shown to the user
            // below.
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                // This is the same state as the offline branch of getData: the loading dialog is
                // closed, the results and message panel are hidden, and the retry layer is shown.
                CommonUtilities.hideLoading();
                subscribed.setVisibility(View.GONE);
                no_network.setVisibility(View.GONE);
                noNetwork.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.nonetwork_img);
                title.setText("Oops!");
                message.setText("Please check your internet connection.");
                try_again.setText("Try Again");

                // parent should be hided
                parent.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        TCYK12.getInstance().trackScreenView("Comparative Analysis");

        // Registering in onResume and unregistering in onPause means the no-network broadcast
        // changes this screen only while the fragment is resumed.
        getActivity().registerReceiver(receiver, new IntentFilter("Please check your internet connection."));

    }

    @Override
    public void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the failure is caught and only logged instead of crashing onPause.
        try {
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get Data
     */
    public void getData() {
        Log.e("GETDATA", "Entered");
        // The guard covers a retry tap or an outside call made while the fragment has no activity,
        // since the preferences lookup, network check and dialog below all need one.
        if (getActivity() == null)
            return;
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            FormBody.Builder formBody = new FormBody.Builder();
            // The arguments bundle must hold test_id, main_cat_id and ttakenId; the service
            // receives the last two under the names category_id and ttaken_id. A fragment created
            // without arguments would fail on getArguments() here.
            formBody.add("user_id", SharedPrefManager.getPrefVal(getActivity(), "beta_id"));
            formBody.add("test_id", getArguments().getString("test_id"));
            formBody.add("category_id", getArguments().getString("main_cat_id"));
            formBody.add("ttaken_id", getArguments().getString("ttakenId"));

            // The request goes to the exam-prep base URL plus "friendsInCommon" and is tagged
            // FRIENDS_COMPARISON, which is the only service type getWebResponse handles. Passing
            // this sends the reply to getWebResponse.
            CallAddr callAddr = new CallAddr(getActivity(), CommonUtilities.getExamPrepBaseUrl(getActivity()) + "friendsInCommon", formBody, CommonUtilities.SERVICE_TYPE.FRIENDS_COMPARISON, this);

            // parent should be hide
            parent.setVisibility(View.GONE);

            // subscribed should be hide
            subscribed.setVisibility(View.GONE);

            // no_network should be hide
            no_network.setVisibility(View.GONE);

            // network should be hide
            noNetwork.setVisibility(View.GONE);

            // show progress dialog
            CommonUtilities.showLoading(getActivity(), callAddr, "Please wait...", false, false);

            // The request starts only after every panel is hidden and the loading dialog is up, so
            // the reply always lands on a blank screen that getWebResponse then fills.
            callAddr.execute();
        } else {
            // With no connection, no request is made and the retry layer is shown right away; Try
            // Again sends control back into getData.
            CommonUtilities.hideLoading();
            subscribed.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.nonetwork_img);
            title.setText("Oops!");
            message.setText("Please check your internet connection.");
            try_again.setText("Try Again");

            // parent should be hided
            parent.setVisibility(View.GONE);
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType) {

        // The reply can arrive after the activity is gone. In that case it returns before
        // hideLoading, since the dialog helpers work against the activity.
        if (getActivity() == null)
            return;

        // hide loading dialog
        CommonUtilities.hideLoading();

        // After a detach the loading dialog is still dismissed, but the views are not touched.
        if (isDetached())
            return;


        // The reply is used only while the analysis pager shows index 4. If the user has swiped to
        // another page, the reply is dropped after the loading dialog closes and nothing is
        // cached, so only a new getData call can fill the page.
        if (GeneralAnalysis.analysisPager.getCurrentItem() == 4) {
            // An empty body counts as a failure and leads to the error dialog that closes the
            // activity.
            if (result.toString().isEmpty())
                showErrorAndFinish();
            else {
                switch (serviceType) {
                    case FRIENDS_COMPARISON:
                        try {
                            JSONObject parentObj = new JSONObject(result);
                            // Any success other than 0 makes the content visible, as in the other
                            // analysis pages: 2 shows the server message in place of the
                            // comparison. Success 0 goes to the error dialog below.
                            if (parentObj.getInt("success") != 0) {
                                // parent should be visible
                                parent.setVisibility(View.VISIBLE);
                                // Example: {"success":1,"user_subscribed":0,"message":"..."} shows
                                // the message panel with the server's HTML message and no
                                // comparison. This check runs before the success==2 check, so a
                                // reply with user_subscribed 0 always takes this branch whatever
                                // its success value.
                                if (parentObj.getInt("user_subscribed") == 0) {
                                    // show subscribed
                                    subscribed.setVisibility(View.VISIBLE);

                                    // hide output
                                    output.setVisibility(View.GONE);

                                    // text msg
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        //for 24 api and more
                                        subscribe_txt_msg.setText(Html.fromHtml(parentObj.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                                    } else {
                                        //for under 24api
                                        subscribe_txt_msg.setText(Html.fromHtml(parentObj.getString("message")));
                                    }
                                    // In this branch the button stays hidden, so only the message
                                    // text is shown.
                                    subscribe_btn.setVisibility(View.GONE);
                                    subscribe_btn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    });
                                } else {
                                    // Here user_subscribed is non-zero. A success of 2 shows only
                                    // the server message, and any other non-zero success fills the
                                    // comparison.
                                    if (parentObj.getInt("success") == 2) {
                                        // show subscribed
                                        subscribed.setVisibility(View.VISIBLE);

                                        // hide output
                                        output.setVisibility(View.GONE);

                                        // text msg
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            //for 24 api and more
                                            subscribe_txt_msg.setText(Html.fromHtml(parentObj.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                                        } else {
                                            //for under 24api
                                            subscribe_txt_msg.setText(Html.fromHtml(parentObj.getString("message")));
                                        }
                                        // The message text is made visible explicitly in this
                                        // branch; the user_subscribed branch above relies on the
                                        // layout's default visibility for it.
                                        subscribe_txt_msg.setVisibility(View.VISIBLE);


                                        // hide subscribed button
                                        subscribe_btn.setVisibility(View.GONE);
                                    } else {
                                        // hide subscribed
                                        subscribed.setVisibility(View.GONE);

                                        // show output
                                        output.setVisibility(View.VISIBLE);

                                        // get url of images
                                        JSONObject jsonObject = parentObj.getJSONObject("image");

                                        // Glide loads the photo asynchronously, showing
                                        // no_image_icon while it loads and when it fails.
                                        // setResource is overridden so the bitmap is wrapped in a
                                        // circular RoundedBitmapDrawable before it is shown.
                                        Glide.with(getActivity()).load(jsonObject.getString("you")).asBitmap().centerCrop().placeholder(R.drawable.no_image_icon).error(R.drawable.no_image_icon).into(new BitmapImageViewTarget(imageView1) {
                                            @Override
                                            protected void setResource(Bitmap resource) {
                                                // The bitmap can arrive after the user has left the
                                                // screen, and getResources needs a live activity, so
                                                // late results are dropped.
                                                if (getActivity() == null || getActivity().isFinishing())
                                                    return;
                                                RoundedBitmapDrawable circularBitmapDrawable =
                                                        RoundedBitmapDrawableFactory.create(getActivity().getResources(), resource);
                                                circularBitmapDrawable.setCircular(true);
                                                imageView1.setImageDrawable(circularBitmapDrawable);
                                            }
                                        });


                                        // The topper's photo follows the same path as the user's,
                                        // read from the "topper" key of the same "image" object.
                                        Glide.with(getActivity()).load(jsonObject.getString("topper")).asBitmap().centerCrop().placeholder(R.drawable.no_image_icon).error(R.drawable.no_image_icon).into(new BitmapImageViewTarget(imageView2) {
                                            @Override
                                            protected void setResource(Bitmap resource) {
                                                if (getActivity() == null || getActivity().isFinishing())
                                                    return;
                                                RoundedBitmapDrawable circularBitmapDrawable =
                                                        RoundedBitmapDrawableFactory.create(getActivity().getResources(), resource);
                                                circularBitmapDrawable.setCircular(true);
                                                imageView2.setImageDrawable(circularBitmapDrawable);
                                            }
                                        });

                                        // first row
                                        first_tv_1.setText("NAME");
                                        // The header names the two columns: the fixed text YOU for
                                        // the user and the topper's name from the reply.
                                        first_tv_2.setText("YOU");
                                        first_tv_3.setText(parentObj.getString("topper_name"));

                                        // second row
                                        second_tv_1.setText("Percentile");
                                        // Percentiles are read with getInt, so a numeric value is
                                        // cut to its integer part before "%" is added. For
                                        // example, 87.6 shows as "87%" and sets the bar to 87.
                                        second_tv_2.setText(parentObj.getJSONObject("percentile").getInt("you") + "%");
                                        second_tv_3.setText(parentObj.getJSONObject("percentile").getInt("topper") + "%");

                                        //progress_bar
                                        final Handler handler = new Handler();
                                        // The bar updates are posted to this thread's Handler, so
                                        // they run after the current reply handling finishes.
                                        // Out-of-range values are clamped by ProgressBar to its
                                        // range of 0 to max.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // run() cannot throw the checked JSONException, so
                                                    // parsing failures are caught and logged here. Both
                                                    // keys were already read for the text above, so a
                                                    // failure there would have sent control to the outer
                                                    // catch first.
                                                    progressBar2.setProgress(parentObj.getJSONObject("percentile").getInt("you"));
                                                    progressBar3.setProgress(parentObj.getJSONObject("percentile").getInt("topper"));
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });

                                        // third row
                                        third_tv_1.setText("Score");
                                        // Score, time and accuracy are read with getString, so
                                        // each value appears exactly as the server formatted it,
                                        // with numbers turned into their text form.
                                        third_tv_2.setText(parentObj.getJSONObject("score").getString("you"));
                                        third_tv_3.setText(parentObj.getJSONObject("score").getString("topper"));

                                        // fourth row
                                        fourth_tv_1.setText("Avg. Time");
                                        fourth_tv_2.setText(parentObj.getJSONObject("avg_time").getString("you"));
                                        fourth_tv_3.setText(parentObj.getJSONObject("avg_time").getString("topper"));

                                        // fifth row
                                        fifth_tv_1.setText("Accuracy");
                                        fifth_tv_2.setText(parentObj.getJSONObject("accuracy").getString("you"));
                                        // After the last row, the reply's "graph" object supplies
                                        // the user's and topper's chart rows to loadHtml.
                                        fifth_tv_3.setText(parentObj.getJSONObject("accuracy").getString("topper"));

                                        // Load HTML
                                        loadHtml(parentObj.getJSONObject("graph").getString("you"), parentObj.getJSONObject("graph").getString("topper"));
                                    }
                                }
                            } else {
                                // With success 0, the server message is shown in a dialog and
                                // confirming it closes the activity. Joining Html.fromHtml with ""
                                // turns the styled text into a plain String, so HTML tags are
                                // removed and their styling is lost.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    //for 24 api and more
                                    CommonUtilities.showDialog(getActivity(), "", "" + Html.fromHtml(parentObj.getString("message"), Html.FROM_HTML_MODE_LEGACY), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // hide dialog
                                            CommonUtilities.dialog.dismiss();
                                            // Closing the activity, not just the dialog, takes the
                                            // user out of the whole analysis screen.
                                            getActivity().finish();
                                        }
                                    }, 1, 0);
                                } else {
                                    //for under 24api
                                    CommonUtilities.showDialog(getActivity(), "", "" + Html.fromHtml(parentObj.getString("message")), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // hide dialog
                                            CommonUtilities.dialog.dismiss();
                                            getActivity().finish();
                                        }
                                    }, 1, 0);
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed or incomplete reply is logged and shown as an error
                            // dialog that finishes the activity on confirm.
                            e.printStackTrace();
                            // A reply that is not valid JSON, or that lacks any key read above,
                            // ends here, possibly after some rows were already filled.
                            showErrorAndFinish();
                        }
                        // FRIENDS_COMPARISON is the only case, so replies tagged with any other
                        // service type are ignored with the loading dialog already closed.
                        break;
                }
            }
        }
    }

    /** Shows the error dialog; confirming it closes the host activity rather than retrying. */
    private void showErrorAndFinish() {
        // The same dialog serves an empty reply and a parse failure, and it offers no retry from
        // inside this fragment.
        CommonUtilities.showDialog(getActivity(), "", "An error occurred! Please try again.", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide dialog
                CommonUtilities.dialog.dismiss();
                // Confirming the dialog leaves the screen instead of calling getData again.
                getActivity().finish();
            }
        }, 1, 0);
    }

    /**
     * This function is used to load the HTML
     *
     * @param you    chart row of the user
     * @param topper chart row of the topper
     */
    public void loadHtml(String you, String topper) {
        // The you and topper strings are placed word for word inside JavaScript array brackets.
        // Each must therefore be a comma-separated row matching the four header columns, for
        // example 'You', 20, 15, 45 for a name, attempts, correct answers and score. The colors
        // list gives the colors for Attempt, Correct and Score, in that order.
        String html = "<html>\n" +
                "  <head>\n" +
                "    <script type=\"text/javascript\" src=\"https://www.google.com/jsapi\"></script>\n" +
                "    <script type=\"text/javascript\">\n" +
                "      google.load(\"visualization\", \"1\", {'packages':['corechart','bar']});\n" +
                "      google.setOnLoadCallback(drawChart);\n" +
                "      function drawChart() {\n" +
                "        var data = google.visualization.arrayToDataTable([\n" +
                "          ['Toppers', 'Attempt', 'Correct', 'Score'],\n" +
                "          [" + you + "],\n" +
                "          [" + topper + "]\n" +
                "        ]);\n" +
                "\n" +
                "        var options = {\n" +
                "        title:'',\n" +
                "        subtitle:'Test subTitle',\n" +
                "            legend: {position: 'bottom', textStyle: {fontSize: 14}},\n" +
                "            chartArea:{height:\"50%\"}, \n" +
                "       colors: ['#EDEDED', '#50E3C2', '#FFCE7D'],\n" +
                "        tooltip: {isHtml: true},\n" +
                "        annotations: {\n" +
                "          alwaysOutside: true,\n" +
                "          textStyle: {\n" +
                "            fontSize: 16,\n" +
                "            color: '#666',\n" +
                "            auraColor: 'none'\n" +
                "          }\n" +
                "        },\n" +
                "        hAxis: {\n" +
                "          title: \"Performer's Names\",\n" +
                "           viewWindow: {\n" +
                "            min: [7, 30, 0],\n" +
                "            max: [17, 30, 0]\n" +
                "          }\n" +
                "        },\n" +
                "        vAxis: {\n" +
                "          title: \"No. of Questions\"\n" +
                "        }\n" +
                "      };\n" +
                "\n" +
                "        var chart = new google.visualization.ColumnChart(document.getElementById('columnchart_material'));\n" +
                "\n" +
                "        chart.draw(data, options);\n" +
                "      }\n" +
                "    </script>\n" +
                "  </head>\n" +
                "  <body>\n" +
                "    <div id=\"columnchart_material\" style=\"\"></div>\n" +
                "  </body>\n" +
                "</html>";
        // The page has an empty base URL and a null encoding, and the chart script is fetched from
        // the network when the page runs. When loading finishes, the WebViewClient's
        // onPageFinished hides progress_web.
        web_view.loadDataWithBaseURL("", html + "<br/>", "text/html", null, "");
    }
}
