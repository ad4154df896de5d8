/*
 * Shows the results of a finished test and follows them with a rating prompt and a list of
 * remedial tests. onCreateView inflates one of two layouts depending on the main_cat_id argument,
 * and the score request is then posted through CallAddr. Each reply comes back to getWebResponse,
 * which switches on the service type. A successful brief-analysis reply leads to the rating dialog
 * and then to getRemedial, and tapping a remedial row in ItemClicked either asks the server to
 * generate that test or opens its analysis. State is shared across these steps through the
 * argument bundle, the models list behind the adapter, the add_dialog reference and the static
 * trackRating list.
 */
package com.TalviMex.android.TCY_K12.analytics;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.Customviews.CustomTextviews;
import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.TCYK12;
import com.TalviMex.android.TCY_K12.adapters.RemedialFragmentAdapter;
import com.TalviMex.android.TCY_K12.backgroundservices.BackgroundUploading;
import com.TalviMex.android.TCY_K12.classes.TestPlatformWebView;
import com.TalviMex.android.TCY_K12.database.DBHelper;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.model.RemedialListHandler;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.testplatform_new.TestInfo;
import com.TalviMex.android.TCY_K12.testplatform_new.TestPlatform;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.Constants;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BriefAnalysisFragment extends Fragment implements OnWebServiceResult , RemedialFragmentAdapter.ClickListener
{
    /**
     * Set in onAttach and used later for the DB helper, the rating request's preference lookup and
     * the analysis intent built in ItemClicked.
     */
    Context context;
    /**
     * Star rating from the dialog, rounded to a whole number; 0 until the user moves the bar, and
     * the save handler treats 0 as not rated.
     */
    int rate;
    RadioGroup radioGroup_one_rate , radioGroup_four_rate;
    LinearLayout one_three_rate,four_five_rate;
    ScrollView scrollView;
    ImageView image;
    ImageView no_network;
    View v;
    String stamptime;
    View noNetwork;
    Float accuracy, avg_time_pq;
    int totalQuestions,attempt_count, correct_count;
    String percentage_str;
    String user_id;
    private TextView tv_imoprovetest,tv_remedialTest;
    String ttaken_id;
    TextView message, try_again;
    TextView correct_txt, correct_val, title_txt, attempted_txt;
    TextView accuracy_txt, accuracy_val, percentage_txt, percentage_val, percentile_txt, percentile_val, tot_que_txt, tot_que, attempt_txt, attempt_val, score_val, score_txt, getAvg_time_pque_txt, avg_time_pque_val;
    TextView time_txt;
    View title,score,attempt,correct,scaledScore;
    TextView total,scoreLabel,attemptedLabel,scaledScoreLabel,correctLabel;
    TextView quantTitle,verbalTitle,titleTextView;
    TextView quantAttempted,quantCorrect,quantScore,quantScaledScore;
    TextView verbalAttempted,verbalCorrect,verbalScore,verbalScaledScore;
    String str_score;
    int incorrect_count;
    Double scored, totalScore, totalSections;
    String testname;
    CustomTextviews thumbsup_icon, clock_icon, star_icon, trophy_icon, stats_icon;
    RelativeLayout parent,rate_test;
    RelativeLayout subscribed;
    AlertDialog add_dialog;
    LayoutInflater inflater;
    TextView subscribe_txt_msg;
    Button subscribe_btn,pte_rate_btn,share_btn;
    /**
     * Static, so every instance shares one formatter; setData replaces it with a "#.#" pattern on
     * each call.
     */
    static DecimalFormat scoreFormat;
    DBHelper dbhelper;
    Float percentage_acquired;
    /**
     * Holds the brief-analysis request, then is overwritten by the remedial-list request; only the
     * most recent call is kept here.
     */
    CallAddr attemptedtest;
    int time = 0;
    float QaR = 0;
    String dtflag;
    String comment="";
    /**
     * The rating value the server reports for this attempt; 0 means the user has not rated it yet,
     * which opens the rating dialog.
     */
    private int rateTest=0;
    /**
     * Label of the option picked for ratings 1 to 3; an empty value blocks saving for those
     * ratings.
     */
    String value_of_radio_one="";
    /**
     * Label of the option picked for ratings 4 and 5; an empty value blocks saving for those
     * ratings.
     */
    String value_of_radio_two="";
    /**
     * Numeric codes sent as user_feedback: 1 to 5 for the low-rating options and 6 to 9 for the
     * high-rating options.
     */
    int val_one,val_four;
    Bundle bundle;
    RecyclerView recycler_remedial;
    LinearLayout lin_remedialTest,gre_gmat_section;
    String test_id=null;
    /**
     * Name of the last tapped remedial test, passed on as test_name when the REMEDIAL_GENERATE
     * reply opens a test screen.
     */
    String rem_test_name;
    /**
     * Static, so it lives for the whole process and is shared by all instances. It holds each
     * ttakenId whose rating dialog has already been offered, so the dialog appears at most once
     * per attempt per process.
     */
    public static ArrayList<String> trackRating = new ArrayList<>();

    /**
     * Backing list for the remedial adapter. getRemedial clears it and the REMEDIAL_TESTWISE reply
     * refills it, and ItemClicked reads rows from it by position.
     */
    List<RemedialListHandler> models = new ArrayList<>();

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Kept as a field because onCreateView runs before getActivity can be relied on in some
        // paths, and later callbacks reuse it.
        this.context = context;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        TCYK12.getInstance().trackScreenView("Brief Analysis");

        // Hides the soft keyboard one second after resuming, by which time the previous screen's
        // input has had time to settle.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                CommonUtilities.hideKeyboard(getActivity());
            }
        },1000);

        // Listens for a broadcast whose action string equals the offline message; the receiver
        // below switches the screen to the offline layer. This must be paired with the unregister
        // call in onPause.
        getActivity().registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
        CommonUtilities._Log(CommonUtilities.logs.e, "fragment name0=", getClass().getSimpleName() + Constants.isReloadRem);
        // Global flag that asks for a refreshed remedial list. It is cleared before reloading so
        // that a single request triggers exactly one reload.
        if(Constants.isReloadRem){
            Constants.isReloadRem=false;
            getRemedial(getActivity());
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // for example if onResume never completed, so the error is caught and only logged.
        try
        {
            getActivity().unregisterReceiver(receiver);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Clears any pending reload request so that the first onResume after a fresh view does not
        // fetch the remedial list a second time; the brief-analysis reply already triggers that
        // fetch.
        Constants.isReloadRem=false;
        dbhelper = CommonUtilities.getDBObject(context);
        bundle = getArguments();
        // The arguments must carry test_id and main_cat_id, because both are dereferenced straight
        // away and a missing key would crash here.
        test_id = bundle.getString("test_id");
        // This local variable shadows the field, and it is what the request helpers below receive.
        Context context = getActivity();
        // One category id selects the compact pte_brief_analysis layout. That layout skips init
        // and setData and fetches the analysis directly.
        if(bundle.getString("main_cat_id").equals("107197")) // PTE
        {
            v = inflater.inflate(R.layout.pte_brief_analysis, container, false);
            attempted_txt = (TextView) v.findViewById(R.id.attempted_txt);
            thumbsup_icon = (CustomTextviews) v.findViewById(R.id.thumbsup_icon);
            time_txt = (TextView) v.findViewById(R.id.time_txt);
            thumbsup_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.EXAMPREP, Typeface.NORMAL);
            clock_icon = (CustomTextviews) v.findViewById(R.id.clock_icon);
            clock_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.TCY, Typeface.NORMAL);
            CommonUtilities.hideLoading();
            pte_rate_btn = (Button) v.findViewById(R.id.pte_rate_btn);
            // Test ids containing "gen" (compared in lower case) hide the share button; the same
            // check in init decides whether the options menu is shown.
            if (test_id.toLowerCase().contains("gen"))
            {
                pte_rate_btn.setVisibility(View.GONE);
            }

            pte_rate_btn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    // Plain-text share message that ends with this test's id, sent through the
                    // system chooser.
                    intent.putExtra(Intent.EXTRA_TEXT ,"Hey! Just took a test on StudyPoint. Cool Experience.\nWant to try it?\nDownload StudyPoint App:app.studypoint.example\nTest:"+test_id);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(Intent.createChooser(intent,"Share Via"));
                }
            });


            CommonUtilities.hideLoading();
            no_network = (ImageView) v.findViewById(R.id.no_network);
            noNetwork = v.findViewById(R.id.network_layer);
            image = (ImageView) noNetwork.findViewById(R.id.image);
            try_again = (TextView) noNetwork.findViewById(R.id.try_again);
            title_txt = (TextView) noNetwork.findViewById(R.id.title);
            message = (TextView) noNetwork.findViewById(R.id.message);
            // Try Again here calls setData, which returns early for this category before any
            // request is made.
            try_again.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setData();
                }
            });
            CommonUtilities.setTypeface(          getActivity(),     try_again , CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, (Typeface.BOLD));
            parent = (RelativeLayout) v.findViewById(R.id.brief_analysis_section);
            subscribed = (RelativeLayout) v.findViewById(R.id.subscribed);
            subscribe_txt_msg = (TextView) v.findViewById(R.id.text_msg);
            subscribe_btn = (Button) v.findViewById(R.id.subscribe_btn);
            // Goes straight to the brief-analysis call without the upload and table cleanup that
            // setData performs.
            getBriefAnalysis(context);
        }
        else
        {
            // All other categories use the remedial layout. init must bind the views first,
            // because setData and the reply handlers write into them.
            v = inflater.inflate(R.layout.brief_analysis_remedial, container, false);
            init(v);
            setData();
        }
        return v;
    }

    private void init(View v)
    {

        CommonUtilities.hideLoading();
        no_network = (ImageView) v.findViewById(R.id.no_network);
        noNetwork = v.findViewById(R.id.network_layer);
        image = (ImageView) noNetwork.findViewById(R.id.image);
        try_again = (TextView) noNetwork.findViewById(R.id.try_again);
        title_txt = (TextView) noNetwork.findViewById(R.id.title);
        message = (TextView) noNetwork.findViewById(R.id.message);
        try_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                setData();
            }
        });
        parent = (RelativeLayout) v.findViewById(R.id.brief_analysis_section);
        subscribed = (RelativeLayout) v.findViewById(R.id.subscribed);
        subscribe_txt_msg = (TextView) v.findViewById(R.id.text_msg);
        subscribe_btn = (Button) v.findViewById(R.id.subscribe_btn);
        share_btn=(Button) v.findViewById(R.id.share);
        // The share button is hidden, although its click listener is still attached further down.
        share_btn.setVisibility(View.GONE);
        // The options menu is turned on only for test ids that do not contain "gen".
        if (!test_id.toLowerCase().contains("gen"))
        {
            setHasOptionsMenu(true);
        }
        score_val = (TextView) v.findViewById(R.id.score_value);
        score_txt = (TextView) v.findViewById(R.id.score_txt);
        accuracy_val = (TextView) v.findViewById(R.id.accuracy_value);
        accuracy_txt = (TextView) v.findViewById(R.id.accuracy_txt);
        percentage_val = (TextView) v.findViewById(R.id.percentage_val);
        percentage_txt = (TextView) v.findViewById(R.id.percentage_txt);
        percentile_txt = (TextView) v.findViewById(R.id.percentile_txt);
        percentile_val = (TextView) v.findViewById(R.id.percentile_value);
        tot_que = (TextView) v.findViewById(R.id.total_que);
        tot_que_txt = (TextView) v.findViewById(R.id.total_que_txt);
        attempt_val = (TextView) v.findViewById(R.id.attempt_count);
        attempt_txt = (TextView) v.findViewById(R.id.attempted_txt);
        correct_val = (TextView) v.findViewById(R.id.correct_val);
        correct_txt = (TextView) v.findViewById(R.id.correct_txt);
        avg_time_pque_val = (TextView) v.findViewById(R.id.avg_time_per_que_val);
        getAvg_time_pque_txt = (TextView) v.findViewById(R.id.avg_time_per_que);
        stats_icon = (CustomTextviews) v.findViewById(R.id.stat_icon);
        star_icon = (CustomTextviews) v.findViewById(R.id.star_icon);
        trophy_icon = (CustomTextviews) v.findViewById(R.id.trophy_icon);
        thumbsup_icon = (CustomTextviews) v.findViewById(R.id.thumbsup_icon);
        star_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.EXAMPREP, Typeface.NORMAL);
        stats_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.EXAMPREP, Typeface.NORMAL);
        trophy_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.EXAMPREP, Typeface.NORMAL);
        thumbsup_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.EXAMPREP, Typeface.NORMAL);
        dbhelper = CommonUtilities.getDBObject(getActivity());

        // Each scorecard row is an included layout with tv_1, tv_2 and tv_3. The left cell shows
        // the verbal value, the middle one the row label and the right one the quantitative value.
        title=v.findViewById(R.id.row_title);
        score=v.findViewById(R.id.row_score);
        attempt=v.findViewById(R.id.row_attempted);
        correct=v.findViewById(R.id.row_correct);
        scaledScore=v.findViewById(R.id.row_scaled_score);

        total=(TextView)v.findViewById(R.id.total_scorecard);

        verbalTitle=(TextView)title.findViewById(R.id.tv_1);
        titleTextView=(TextView)title.findViewById(R.id.tv_2);
        quantTitle=(TextView)title.findViewById(R.id.tv_3);

        verbalScore=(TextView)score.findViewById(R.id.tv_1);
        scoreLabel=(TextView)score.findViewById(R.id.tv_2);
        quantScore=(TextView)score.findViewById(R.id.tv_3);

        verbalAttempted=(TextView)attempt.findViewById(R.id.tv_1);
        attemptedLabel=(TextView)attempt.findViewById(R.id.tv_2);
        quantAttempted=(TextView)attempt.findViewById(R.id.tv_3);

        verbalCorrect=(TextView)correct.findViewById(R.id.tv_1);
        correctLabel=(TextView)correct.findViewById(R.id.tv_2);
        quantCorrect=(TextView)correct.findViewById(R.id.tv_3);

        verbalScaledScore=(TextView)scaledScore.findViewById(R.id.tv_1);
        scaledScoreLabel=(TextView)scaledScore.findViewById(R.id.tv_2);
        quantScaledScore=(TextView)scaledScore.findViewById(R.id.tv_3);

        tv_remedialTest=(TextView)v.findViewById(R.id.tv_remedialTest);
        tv_imoprovetest=(TextView)v.findViewById(R.id.tv_imoprovetest);
        // Both labels use the same font; the final argument differs, 0 for one and 1 for the
        // other.
        CommonUtilities.setTypeface(getContext(), tv_imoprovetest, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(getContext(), tv_remedialTest, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 1);
        lin_remedialTest=(LinearLayout)v.findViewById(R.id.lin_remedialTest);

        recycler_remedial=(RecyclerView)v.findViewById(R.id.recycler_remedial);

        verbalTitle.setText("Verbal");
        verbalTitle.setTypeface(null, Typeface.BOLD);
        quantTitle.setTypeface(null, Typeface.BOLD);
        // The middle cell of the header row is made invisible rather than gone, so it keeps its
        // width and the Verbal and Quantitative headers stay over their columns.
        titleTextView.setVisibility(View.INVISIBLE);
        quantTitle.setText("Quantitative");
        scoreLabel.setText("Score");
        attemptedLabel.setText("Attempted");
        correctLabel.setText("Correct");
        scaledScoreLabel.setText("Scaled Score");
        share_btn.setOnClickListener(new View.OnClickListener()
        {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Let's Prepare Together with StudyPoint");
                    intent.putExtra(Intent.EXTRA_TEXT ,"Hey! Just took a test on StudyPoint. Cool Experience.\nWant to try it?\nDownload StudyPoint App:app.studypoint.example\nTest:"+test_id);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(Intent.createChooser(intent,"Share Via"));
                }
        });
    }

    public void setData() {
        // Returns if the fragment is detached, because every step below needs an Activity context.
        if (getActivity() == null)
            return;
        Context context = getActivity();
        // When online, queues the background uploader before anything else, so pending local
        // results are sent.
        if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
            Intent k = new Intent(getActivity(), BackgroundUploading.class);
            BackgroundUploading.enqueueWork(getActivity(), k);
        }
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Reads the arguments again because the Try Again button can call this long after
        // onCreateView.
        bundle = getArguments();
        test_id = bundle.getString("test_id");
            if (NetworkStatus.getInstance(context).isConnectedToInternet())
            {
                // Deletes this test's local tables only when online. user_id still holds its
                // earlier value at this point, because it is read on the next line.
                CommonUtilities.deleteTestAllTables(context, test_id, user_id);
            }
            user_id = SharedPrefManager.getPrefVal(context, "sas_linked_id");
        scoreFormat = new DecimalFormat("#.#");
        dbhelper = CommonUtilities.getDBObject(context);
        // The compact-layout category returns here; its analysis was already requested from
        // onCreateView.
        if(getArguments().getString("main_cat_id").equals("107197"))
        {
            return;
        }

        String[] columns = new String[]{"testxmlid", "test_id", "test_name", "totalsections", "totalquestions", "totalscore", "attempted", "correct", "score", "stamptime", "test_attempted", "ttakenId", "DTflag"};

    // getInt returns 0 when isMock is absent, so only an explicit 1 takes the mock scorecard path
    // and every other case falls back to the brief analysis.
    if(bundle.getInt("isMock")==1)
    {
        getMockData(context);
    }
    else
        getBriefAnalysis(context);
}



    private void getMockData(Context context)
    {
        // When online, the mock scorecard is posted with ttaken_id and test_id. The reply arrives
        // in getWebResponse under SCORE_CARD_GMAT.
        if (NetworkStatus.getInstance(context).isConnectedToInternet())
        {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("ttaken_id", bundle.getString("ttakenId"));
            builder.add("test_id", bundle.getString("test_id"));
            CallAddr calladdr = new CallAddr(context, CommonUtilities.getExamPrepBaseUrl(getActivity())+"score_card_gmat", builder, CommonUtilities.SERVICE_TYPE.SCORE_CARD_GMAT, this);
            // The content and offline views are hidden while loading; getWebResponse makes parent
            // visible again when the reply arrives.
            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.GONE);
            parent.setVisibility(View.GONE);
            // The loading indicator is given the call so it can be tied to the request; both
            // boolean flags are false.
            CommonUtilities.showLoading(context, calladdr, "Loading...", false, false);
            subscribed.setVisibility(View.GONE);
            calladdr.execute();
        } else {
            // When offline, the network layer is shown with a retry button that runs setData
            // again.
            parent.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.nonetwork_img);
            title_txt.setText("Oops!");
            message.setText("Please check your internet connection.");
            try_again.setText("Try Again");
            subscribed.setVisibility(View.GONE);
        }
    }




        /**
         * Builds the brief-analysis form first, then sends it only when online. The reply is
         * handled under BRIEF_ANALYSIS.
         */
        private void getBriefAnalysis(Context context) {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("test_taken_id", bundle.getString("ttakenId"));
            builder.add("user_id", SharedPrefManager.getPrefVal(getActivity(), "user_id"));
            builder.add("test_id", bundle.getString("test_id"));
            // user_type is stored as an int preference and sent as its decimal string, for example
            // 2 becomes "2".
            builder.add("user_type", "" + SharedPrefManager.getIntPrefVal(getActivity(), "user_type"));
            builder.add("category_id", bundle.getString("main_cat_id"));
            if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
                // Saved in the field, which getRemedial later overwrites with its own call.
                attemptedtest = new CallAddr(context, CommonUtilities.getExamPrepBaseUrl(getActivity())+ "rem_kpc", builder, CommonUtilities.SERVICE_TYPE.BRIEF_ANALYSIS, this);
                no_network.setVisibility(View.GONE);
                noNetwork.setVisibility(View.GONE);
                parent.setVisibility(View.GONE);
                CommonUtilities.showLoading(context, attemptedtest, "Loading...", false, false);
                attemptedtest.execute();
            } else {
                parent.setVisibility(View.GONE);
                no_network.setVisibility(View.GONE);
                noNetwork.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.nonetwork_img);
                title_txt.setText("Oops!");
                message.setText("Please check your internet connection.");
                try_again.setText("Try Again");
            }
        }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service_type) {

        // Replies can arrive after the user has left, so nothing is touched unless an Activity is
        // present and the fragment is still added.
        if (getActivity() == null) {
            return;
        }
        if (BriefAnalysisFragment.this.isDetached())
            return;
        if (BriefAnalysisFragment.this.isAdded())
        {
            // The content area is shown before parsing; branches that need it hidden, such as the
            // subscription case, hide it again afterwards.
            parent.setVisibility(View.VISIBLE);


            JSONArray arr;
            JSONObject obj = null;
            CommonUtilities.hideLoading();
            switch (service_type) {
                case SCORE_CARD_GMAT:
                    // An empty body shows an error dialog whose button closes the whole Activity.
                    if (result.toString().isEmpty())
                    {
                        CommonUtilities.showDialog(getActivity(), "", "An error occurred! Please try again.", new View.OnClickListener() {
                            @Override
                            public void onClick(View view)
                            {
                                CommonUtilities.dialog.dismiss();
                                getActivity().finish();
                            }
                        }, 1, 0);
                    }
                    else
                    {
                        try
                        {
                            JSONObject jsonObjectMobile = new JSONObject(result);
                            // success 0 means the server refused. Its HTML message is shown as
                            // text, and closing the dialog finishes the Activity.
                            if(jsonObjectMobile.getInt("success")==0){
                                // Html.fromHtml with a mode flag exists only from API 24 (N);
                                // older devices use the single-argument form. The same split
                                // recurs below.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                {
                                    CommonUtilities.showDialog(getActivity(),"", "" + Html.fromHtml(jsonObjectMobile.getString("message"),Html.FROM_HTML_MODE_LEGACY), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            CommonUtilities.dialog.dismiss();
                                            getActivity().finish();
                                        }
                                    },1,0);
                                }else{
                                    CommonUtilities.showDialog(getActivity(),"", "" + Html.fromHtml(jsonObjectMobile.getString("message")), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            CommonUtilities.dialog.dismiss();
                                            getActivity().finish();
                                        }
                                    },1,0);
                                }

                            }else {
                                // Only the first object of the score array is read. Each field is
                                // shown through toString, so numbers and strings display alike.
                                JSONArray jsonArray = jsonObjectMobile.getJSONArray("score");
                                JSONObject jsonObject=jsonArray.getJSONObject(0);
                                total.setText(jsonObject.get("total").toString());
                                verbalScore.setText(jsonObject.get("verbal_score").toString());
                                quantScore.setText(jsonObject.get("quantitative_score").toString());
                                verbalAttempted.setText(jsonObject.get("verbal_attempted").toString());
                                quantAttempted.setText(jsonObject.get("quantitative_attempted").toString());
                                verbalCorrect.setText(jsonObject.get("verbal_correct").toString());
                                quantCorrect.setText(jsonObject.get("quantitative_correct").toString());
                                verbalScaledScore.setText(jsonObject.get("verbal_scaled_score").toString());
                                quantScaledScore.setText(jsonObject.get("quantitative_scaled_score").toString());
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    break;

                case BRIEF_ANALYSIS:


                    // An empty reply from the analysis call closes the Activity once the dialog is
                    // confirmed, just like the mock scorecard path.
                    if (result.toString().isEmpty()) {
                        CommonUtilities.showDialog(getActivity(), "", "An error occurred! Please try again.", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CommonUtilities.dialog.dismiss();
                                getActivity().finish();
                            }
                        }, 1, 0);
                    } else
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getInt("success") == 0) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    CommonUtilities.showDialog(getActivity(), "", "" + Html.fromHtml(jsonObject.getString("message"), Html.FROM_HTML_MODE_LEGACY), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            CommonUtilities.dialog.dismiss();
                                            getActivity().finish();
                                        }
                                    }, 1, 0);
                                } else {
                                    CommonUtilities.showDialog(getActivity(), "", "" + Html.fromHtml(jsonObject.getString("message")), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            CommonUtilities.dialog.dismiss();
                                            getActivity().finish();
                                        }
                                    }, 1, 0);
                                }
                            } else if (jsonObject.getInt("success") == 2) {
                                parent.setVisibility(View.GONE);
                                subscribe_btn.setVisibility(View.GONE);
                                subscribed.setVisibility(View.VISIBLE);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    subscribe_txt_msg.setText(Html.fromHtml(jsonObject.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                                } else {
                                    subscribe_txt_msg.setText(Html.fromHtml(jsonObject.getString("message")));
                                }
                                subscribe_txt_msg.setVisibility(View.VISIBLE);
                            } else {
                                // The compact layout has only the attempted and average-time
                                // fields; attempted text reads, for example, "7 out of 10" when
                                // attempt is 7 and total_que is 10.
                                if(getArguments().getString("main_cat_id").equals("107197"))
                                {
                                    attempted_txt.setText(jsonObject.getInt("attempt") + " out of " + jsonObject.getInt("total_que"));
                                    time_txt.setText(jsonObject.getString("avg_time_per_que"));
                                }
                                else
                                {
                                    score_val.setText(jsonObject.getString("score"));
                                    accuracy_val.setText(jsonObject.getString("accuracy"));
                                    percentage_val.setText(jsonObject.getString("percentage"));
                                    percentile_val.setText("" + jsonObject.getInt("correct"));
                                    tot_que.setText("" + jsonObject.getInt("total_que"));
                                    attempt_val.setText("" + jsonObject.getInt("attempt"));
                                    correct_val.setText("" + jsonObject.getInt("correct"));
                                    avg_time_pque_val.setText(jsonObject.getString("avg_time_per_que"));
                                }
                                // The rating dialog is offered only when the reply includes rating
                                // and that value is 0.
                                if(jsonObject.has("rating"))
                                {
                                    rateTest = jsonObject.getInt("rating");
                                    if (rateTest == 0) {
                                        showRateTestDialog();
                                    }
                                }
                                // Requests the remedial list only after a successful analysis, so
                                // the list never loads for refused or subscription replies.
                                getRemedial(getActivity());
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    break;

                // Reply to the rating submitted by queryexecute. On an empty body or a failure,
                // the rating form's scroll view is shown again because queryexecute hid it.
                case TEST_TYPE:
                    CommonUtilities.hideLoading();

                    if(result.toString().isEmpty()){
                        scrollView.setVisibility(View.VISIBLE);
                        CommonUtilities.showSnack(rate_test,"An error occurred! Please try again.");
                    }else {
                        try {
                            JSONObject jsonObject=new JSONObject(result);
                            if(jsonObject.getInt("success")==1)
                            {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    CommonUtilities.showToast(getActivity(), "" + Html.fromHtml(jsonObject.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                                } else {
                                    CommonUtilities.showToast(getActivity(), "" + Html.fromHtml(jsonObject.getString("message")));
                                }
                                // The dialog is dismissed after both success and failure, and also
                                // after a parse error; addDialogDismiss already does nothing when
                                // the dialog is gone.
                                addDialogDismiss();
                            }
                            else
                            {
                                addDialogDismiss();
                                scrollView.setVisibility(View.VISIBLE);
                                CommonUtilities.showToast(getActivity(), jsonObject.getString("message"));
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            addDialogDismiss();
                        }
                    }
                    break;

                case REMEDIAL_TESTWISE:
                {
                    CommonUtilities.hideLoading();
                    // getRemedial hides parent while loading, so it is shown again here before the
                    // list is built.
                    this.parent.setVisibility(View.VISIBLE);
                    if (!result.isEmpty())
                    {
                        try
                        {
                            obj = new JSONObject(result);
                            if (obj.getInt("success") == 1)
                            {
                                arr = obj.getJSONArray("data");
                                // Optional fields fall back to defaults: numbers to 0, text to an
                                // empty string, and ttakenid to "0", which ItemClicked treats as
                                // not yet taken. A missing date uses a fixed fallback string.
                                for (int i = 0; i < arr.length(); i++)
                                {
                                    JSONObject jObj = arr.getJSONObject(i);
                                    RemedialListHandler pojo = new RemedialListHandler();
                                    pojo.setTest_name(jObj.getString("test_name"));
                                    pojo.setSubject_id(jObj.getString("subject_id"));
                                    pojo.setTotal_questions(jObj.has("total_questions") ? jObj.getInt("total_questions") : 0);
                                    pojo.setTotal_time(jObj.has("total_time") ? jObj.getInt("total_time") : 0);
                                    pojo.setTest_id(jObj.has("test_id") ? jObj.getString("test_id") : "");
                                    pojo.setTtakenid(jObj.has("ttakenid") ? jObj.getString("ttakenid") : "0");
                                    pojo.setWeak_topics(jObj.has("weak_topics") ? jObj.getString("weak_topics") : "");
                                    pojo.setSection_count(jObj.has("section_count") ? jObj.getInt("section_count") : 0);
                                    pojo.setCategory_name(jObj.has("category_name") ? jObj.getString("category_name") : "");
                                    pojo.setLang(jObj.has("lang") ? jObj.getInt("lang") : 0);
                                    pojo.setIsMock(jObj.has("isMock") ? jObj.getInt("isMock") : 0);
                                    pojo.setDate(jObj.has("date") ? jObj.getString("date") : "Aug 24, 2018");
                                    models.add(pojo);
                                    // The section is made visible inside the loop, so an empty
                                    // data array leaves its visibility unchanged.
                                    lin_remedialTest.setVisibility(View.VISIBLE);
                                }
                                try {
                                    // A new adapter is built over the same models list on each
                                    // reply; the third argument is 1, and this fragment receives
                                    // its clicks.
                                    RemedialFragmentAdapter remedialFragmentAdapter = new RemedialFragmentAdapter(getContext(), models, 1);
                                    remedialFragmentAdapter.SetClickListener(BriefAnalysisFragment.this);
                                    recycler_remedial.setAdapter(remedialFragmentAdapter);
                                } catch (Exception e) {
                                    CommonUtilities._Log(CommonUtilities.logs.e, "Remedial test=", e.toString());
                                }
                            } else {
                                // Any success value other than 1 hides the whole remedial section.
                                lin_remedialTest.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // JSON errors are also reported together with the service type and the
                            // raw reply; other exceptions are only printed.
                            CommonUtilities.sendErrorReport(getActivity(), service_type, result, e);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                }
                break;


                case REMEDIAL_GENERATE:
                {
                    CommonUtilities.hideLoading();
                    if (getActivity() == null)
                    {
                        return;
                    }
                    // Connectivity is checked again after the reply. When offline, a snackbar is
                    // shown on the content view and the method returns.
                    if (!NetworkStatus.getInstance(getActivity()).isConnectedToInternet())
                    {

                        CommonUtilities.showSnack(parent, getActivity().getString(R.string.error_connectivity_details));
                        return;
                    }
                    else
                    {
                        try
                        {
                            JSONObject jsonObject=new JSONObject(result);
                            if(jsonObject.getInt("success")==0)
                            {
                                // On success 0, checkErrorMessage derives the toast text from the
                                // raw reply.
                                CommonUtilities.showToast(getActivity(),CommonUtilities.checkErrorMessage(result));
                            }
                            else
                            {
                                // handle 0 opens the generated test in a web view, using the
                                // server's html_link and an optional is_header flag that defaults
                                // to 0.
                                if (jsonObject.getInt("handle")==0)
                                {
                                    Intent intent = new Intent(getActivity(), TestPlatformWebView.class);
                                    intent.putExtra("test_id", jsonObject.getString("test_id"));
                                    intent.putExtra("ttakenId", jsonObject.getString("ttaken_id"));
                                    intent.putExtra("cat_id", bundle.getString("main_cat_id"));
                                    intent.putExtra("test_name", rem_test_name);
                                    intent.putExtra("url", jsonObject.getString("html_link"));
                                    intent.putExtra("is_header", jsonObject.has("is_header")?jsonObject.getInt("is_header"):0);
                                    getActivity().startActivity(intent);
                                }
                                else
                                {
                                    // Both values are passed through sqlLiteral before being
                                    // placed into the where clauses below, so quotes inside them
                                    // cannot break the SQL.
                                    String quotedTestId = sqlLiteral(jsonObject.getString("test_id"));
                                    String quotedUserId = sqlLiteral(SharedPrefManager.getPrefVal(getActivity(), "sas_linked_id"));
                                    // A row in resume_test for this test and user means an attempt
                                    // is already in progress, so the test platform is opened in
                                    // resume mode with the locally stored ttakenId and language.
                                    int count = dbhelper.getFullCount("resume_test", "test_id like " + quotedTestId + " AND user_id = " + quotedUserId);
                                    if (count > 0)
                                    {
                                        String language = dbhelper.getValue("resume_test", "language", "test_id like " + quotedTestId + " AND user_id = " + quotedUserId);
                                        CommonUtilities._Log(CommonUtilities.logs.e, "language_adapter", "language= " + language);
                                        String ttakenid = dbhelper.getValue("ttaken_table", "ttakenId", "test_id = " + quotedTestId + " AND user_id = " + quotedUserId);
                                        CommonUtilities._Log(CommonUtilities.logs.e, "resume", "ttakenid= " + ttakenid);
                                        Intent i = new Intent(getActivity(), TestPlatform.class);
                                        i.putExtra("main_cat_id", bundle.getString("main_cat_id"));
                                        i.putExtra("main_cat_name", jsonObject.has("category_name")?jsonObject.getString("category_name"):"");
                                        i.putExtra("ttakenId", ttakenid);
                                        i.putExtra("btn", "Resume");
                                        i.putExtra("testattempted", "");

                                        // Only a stored language equal to "english", in any case,
                                        // sets languageFlag to true.
                                        if (language.equalsIgnoreCase("english"))
                                        {
                                            i.putExtra("languageFlag", true);
                                        }
                                        else
                                        {
                                            i.putExtra("languageFlag", false);
                                        }
                                        i.putExtra("test_id", jsonObject.getString("test_id"));
                                        i.putExtra("boolFlag", true);
                                        i.putExtra("no_entry_in_database", false);
                                        i.putExtra("came_from_sas", 1);
                                        i.putExtra("test_name", rem_test_name);
                                        i.putExtra("handle", jsonObject.getInt("handle"));
                                        i.putExtra("isMock", jsonObject.getInt("isMock"));
                                        i.putExtra("lang", jsonObject.getInt("lang"));
                                        // Today's date is formatted with an English three-letter
                                        // month, a day and a year, for example in the form
                                        // Mon-dd,yyyy.
                                        i.putExtra("date", new SimpleDateFormat("MMM-dd,yyyy", Locale.ENGLISH).format(new Date()));
                                        getActivity().startActivity(i);
                                    }
                                    else
                                        {
                                        // With no resume row, main_cat_id is saved to preferences
                                        // and the test info screen opens with a Start button and
                                        // the server's ttaken_id.
                                        SharedPrefManager.setPrefVal(getActivity(), "main_cat_id", bundle.getString("main_cat_id"));
                                        Intent i = new Intent(getActivity(), TestInfo.class);
                                        i.putExtra("btn", "Start");
                                        i.putExtra("test_id", jsonObject.getString("test_id"));
                                        i.putExtra("isMock", jsonObject.getInt("isMock"));
                                        i.putExtra("lang", jsonObject.getInt("lang"));
                                        i.putExtra("ttakenId", jsonObject.getString("ttaken_id"));
                                        i.putExtra("handle", jsonObject.getInt("handle"));
                                        i.putExtra("test_name", rem_test_name);
                                        i.putExtra("came_from_sas", 1);
                                        i.putExtra("main_cat_id", bundle.getString("main_cat_id"));
                                        getActivity().startActivity(i);
                                    }

                                }

                            }
                        }
                        catch (JSONException ex)
                        {
                            CommonUtilities._Log(CommonUtilities.logs.e, "JSONException", "ex=" + ex.toString());
                            ex.printStackTrace();
                        }
                        catch (Exception e)
                        {
                            CommonUtilities._Log(CommonUtilities.logs.e, "Exception", "e=" + e.toString());
                            e.printStackTrace();
                        }

                    }

                    // Returns instead of breaking because nothing follows the switch in this
                    // method.
                    return;
                }


            }

        }
    }

    /**
     * Shows the rating dialog. Submitting a rating goes through queryexecute, and the reply comes
     * back under TEST_TYPE.
     */
    public void showRateTestDialog() {


        // updateRatingTrack records the attempt on its first call, so even a skipped dialog is not
        // offered again for the same ttakenId during this process.
        if (updateRatingTrack()) {
            return;
        }

        // Prevents a second dialog if one is already on screen.
        if (add_dialog != null && add_dialog.isShowing()) {
            return;
        }
        AlertDialog.Builder add_builder = new AlertDialog.Builder(getActivity());
        LayoutInflater adf = LayoutInflater.from(getActivity());
        // A null root is passed because AlertDialog supplies the parent when setView attaches this
        // layout.
        View parent = adf.inflate(R.layout.rate_test_new, null);
        Button save = (Button) parent.findViewById(R.id.save_rating);
        CommonUtilities.setTypeface(getActivity(), save, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);

        RatingBar ratingBar = (RatingBar) parent.findViewById(R.id.qual_rel);
        TextView rating_skip = (TextView) parent.findViewById(R.id.skip_rating);
        // Kept as a field so snackbars from the rating flow, such as the offline notice in
        // queryexecute, can anchor to the dialog.
        rate_test = (RelativeLayout) parent.findViewById(R.id.rate_test);
        EditText test_comment = (EditText) parent.findViewById(R.id.comment_test);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
            {
                // Math.round rounds halves up, so 3.5 stars becomes 4 and switches to the
                // high-rating options, while 3.4 stays at 3.
                rate = Math.round(rating);
                // Ratings from 0 to 3 show the complaint options and hide the praise options; the
                // two groups are bound below, before the user can touch the bar.
                if (rate == 0 || rate <= 3) {
                    one_three_rate.setVisibility(View.VISIBLE);
                    four_five_rate.setVisibility(View.GONE);
                }
                if (rate > 3) {
                    one_three_rate.setVisibility(View.GONE);
                    four_five_rate.setVisibility(View.VISIBLE);
                }
            }
        });


        TextView comment_char_count = (TextView) parent.findViewById(R.id.comment_char_count);

        CommonUtilities.setTypeface(getActivity(), rating_skip, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(getActivity(), comment_char_count, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(getActivity(), test_comment, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        TextView test_name = (TextView) parent.findViewById(R.id.test_name);
        scrollView = (ScrollView) parent.findViewById(R.id.scrollView1);
        one_three_rate = (LinearLayout) parent.findViewById(R.id.one_three_rate);
        four_five_rate = (LinearLayout) parent.findViewById(R.id.four_five_rate);
        radioGroup_one_rate = (RadioGroup) parent.findViewById(R.id.radioGroup_one_rate);
        // Maps each complaint option to code 1 to 5 and to the label that is sent as
        // user_feedback_txt.
        radioGroup_one_rate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int i) {
                        switch (i) {
                            case R.id.poor_quality:
                                val_one = 1;
                                value_of_radio_one = "Poor Quality of Questions";
                                break;
                            case R.id.irrelevant_question:
                                val_one = 2;
                                value_of_radio_one = "Irrelevant Test Pattern/Question Type";
                                break;
                            case R.id.technical_issue:
                                val_one = 3;
                                value_of_radio_one = "Technical Issues";
                                break;
                            case R.id.user_interface:
                                val_one = 4;
                                value_of_radio_one = "User Interface not friendly";
                                break;
                            case R.id.any_other_one:
                                val_one = 5;
                                value_of_radio_one = "Any Other";
                        }
                    }
                });

        radioGroup_four_rate = (RadioGroup) parent.findViewById(R.id.radioGroup_four_rate);
        // Maps each praise option to code 6 to 9 and its label.
        radioGroup_four_rate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int i) {
                switch (i) {
                    case R.id.wow_questions:
                        val_four = 6;
                        value_of_radio_two = "Wow Questions";
                        break;
                    case R.id.test_relevant:
                        val_four = 7;
                        value_of_radio_two = "Test Relevant to Exam";
                        break;
                    case R.id.excellent_interface:
                        val_four = 8;
                        value_of_radio_two = "Excellent Interface";
                        break;
                    case R.id.any_other_four:
                        val_four = 9;
                        value_of_radio_two = "Any Other";
                }
            }
        });
        CommonUtilities.hideLoading();
        // The dialog cannot be cancelled, so it closes only through Save, Skip or
        // addDialogDismiss.
        add_builder.setCancelable(false);
        add_builder.setView(parent);
        add_dialog = add_builder.create();

        save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                comment = test_comment.getText().toString().trim();
                // Both halves of this test reduce to rate at or below 0. For example, a comment
                // with no stars still asks the user to rate.
                if ((rate <= 0) && (comment.length() <= 0) || rate <= 0 && comment.length() > 0) {
                    CommonUtilities.showDialog(getActivity(),"", "Please rate this test to continue");
                    return;

                } else if (rate > 0 && rate <= 3) {
                    if (value_of_radio_one == null || value_of_radio_one.isEmpty()) {
                        CommonUtilities.showDialog(getActivity(),"", "Please choose any one option");
                        return;
                    } else if (comment.length() < 3)
                    {
                        CommonUtilities.showDialog(getActivity(),"","Please add your review about test in few words.");
                        return;
                    } else {
                        // store the rating locally, then submit it
                        ContentValues cv = new ContentValues();
                        // Only low ratings are also written to the local test_info row for this
                        // test before they are submitted.
                        cv.put("rating", rate);
                        cv.put("comment", comment);
                        CommonUtilities.getDBObject(getActivity()).updateRecords("test_info",cv,"test_id like "+sqlLiteral(test_id),null);
                        queryexecute(rate + "", comment, value_of_radio_one, val_one);
                    }
                } else if (rate > 3) {
                    if (value_of_radio_two == null || value_of_radio_two.isEmpty()) {
                        CommonUtilities.showDialog(getActivity(),"", "Please choose any one option");
                        return;
                    } else if (comment.length() < 3)
                    {
                        CommonUtilities.showDialog(getActivity(),"","Please add your review about test in few words.");
                        return;
                    } else {
                        CommonUtilities.hideKeyboard(getActivity());
                        queryexecute(rate + "", comment, value_of_radio_two, val_four);
                    }
                }
            }
        });


        rating_skip.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Skip closes the dialog without sending anything. Because trackRating already
                // holds this attempt, the dialog will not reappear while the process lives.
                add_dialog.dismiss();
            }
        });
        add_dialog.show();
    }


    /**
     * Posts the rating to test_rating, with user_id taken from the beta_id preference and the
     * chosen option sent both as its numeric code and as its label.
     */
    private void queryexecute(String rating, String comment, String value_of_radio, int val_one) {

        FormBody.Builder builder = new FormBody.Builder();
        builder.add("test_id", getArguments().getString("test_id"));
        builder.add("category_id", getArguments().getString("main_cat_id"));
        builder.add("user_id", SharedPrefManager.getPrefVal(context, "beta_id"));
        builder.add("ttakenid", getArguments().getString("ttakenId"));
        builder.add("user_feedback", val_one + "");
        builder.add("user_feedback_txt",value_of_radio);
        builder.add("rating", rating);
        builder.add("comment", comment);

        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()){

            CallAddr calladdr = new CallAddr(getActivity(), CommonUtilities.getExamPrepBaseUrl(getActivity())+"test_rating", builder, CommonUtilities.SERVICE_TYPE.TEST_TYPE, this);

            // The form is hidden and the dialog closed before the request is sent; the TEST_TYPE
            // reply shows the form again on failure.
            scrollView.setVisibility(View.GONE);
            addDialogDismiss();
            CommonUtilities.showLoading(getActivity(), calladdr, "Please wait...", false, false);
            calladdr.execute();
        } else{
            // When offline, nothing is sent and the dialog stays open with a notice on its layout.
            CommonUtilities.noNetwork(rate_test);
        }
    }


    /**
     * Closes the rating dialog if it is showing. The reference is always cleared in finally, so
     * the next showRateTestDialog builds a new dialog.
     */
    public void addDialogDismiss() {
        try {
            if (add_dialog != null) {
                if (add_dialog.isShowing()) {
                    add_dialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            add_dialog = null;
        }
    }


    /**
     * Reacts to the offline broadcast registered in onResume. It closes any rating dialog and
     * replaces the content with the offline layer.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) { // receive the event when sent internet connection broadcast
            // The action is compared ignoring case against the same string used in the
            // IntentFilter.
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                if (add_dialog != null && add_dialog.isShowing()) {
                    CommonUtilities.hideLoading();
                    addDialogDismiss();
                }
                parent.setVisibility(View.GONE);
                CommonUtilities.hideLoading();
                no_network.setVisibility(View.GONE);
                noNetwork.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.nonetwork_img);
                title_txt.setText("Oops!");
                message.setText("Please check your internet connection.");
                try_again.setText("Try Again");

            }
        }
    };

    public void getRemedial(Context context) {

        // Clears the list so that a reload after a refresh does not add the same rows twice.
        if(models!=null)
        {
            models.clear();//to populate new list of items after taking refresh
        }
        FormBody.Builder builder = new FormBody.Builder();
        // Asks the remedial services endpoint on the second domain for the tests tied to this
        // attempt; the reply is handled under REMEDIAL_TESTWISE.
        builder.add("action", "remedial_testwise");
        builder.add("ttakenid", getArguments().getString("ttakenId"));
        builder.add("test_id", getArguments().getString("test_id"));

        if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
            attemptedtest = new CallAddr(context, CommonUtilities.getDomainTwoUrl(getActivity())+ "/app/common_services/remedial_test_services.php", builder, CommonUtilities.SERVICE_TYPE.REMEDIAL_TESTWISE, this);
            no_network.setVisibility(View.GONE);
            parent.setVisibility(View.GONE);
            CommonUtilities.showLoading(getActivity(), attemptedtest, "Please wait...", false, false);
            attemptedtest.execute();
        } else {
            // When offline, only the small no-network image is shown, not the full offline layer.
            parent.setVisibility(View.GONE);
            no_network.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void ItemClicked(View view, int position)
    {
        // Any open rating dialog is closed before acting on the tap.
        addDialogDismiss();
        rem_test_name=models.get(position).getTest_name();
        if (models != null && position >= 0 && models.size() >= 1) {
                // A ttakenid of "" or "0" means the remedial test has not been taken yet, so the
                // server is asked to generate it with type "1". The REMEDIAL_GENERATE reply then
                // opens it.
                if (models.get(position).getTtakenid().equalsIgnoreCase("") || models.get(position).getTtakenid().equalsIgnoreCase("0")) {
                    if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                        FormBody.Builder builder = new FormBody.Builder();
                        builder.add("action","remedial_generate");
                        builder.add("user_id", SharedPrefManager.getPrefVal(getActivity(), "beta_id"));
                        builder.add("category_id", getArguments().getString("main_cat_id"));
                        builder.add("subject_id", models.get(position).getSubject_id());
                        builder.add("type", "1");
                        builder.add("ttakenid", getArguments().getString("ttakenId"));
                        builder.add("test_id", getArguments().getString("test_id"));
                        CallAddr calladdr = new CallAddr(getActivity(), CommonUtilities.getDomainTwoUrl(getActivity())+ "/app/common_services/remedial_test_services.php", builder, CommonUtilities.SERVICE_TYPE.REMEDIAL_GENERATE, this);

                        CommonUtilities.showLoading(getActivity(), calladdr, "Please wait...", false, false);
                        calladdr.execute();
                    } else {
                        CommonUtilities.showToast(getActivity(), "Please check your internet connection.");
                    }

                }
                else
                    {
                    Intent i = new Intent(context, GeneralAnalysisRemedial.class);
                    // More than one section sets show_sectional_analysis to true; the remaining
                    // extras are filled in the else branch.
                    if (models.get(position).getSection_count() > 1) {
                        i.putExtra("show_sectional_analysis", true);

                    }
                    else
                        {
                        i.putExtra("show_sectional_analysis", false);
                            i.putExtra("main_cat_name", models.get(position).getCategory_name());
                            i.putExtra("main_cat_id",getArguments().getString("main_cat_id"));
                            i.putExtra("boolFlag", false);
                            i.putExtra("testattempted", "");
                            // Checks for a cached test_json row for this test and the current
                            // user_id preference. When none exists, no_entry_in_database is set to
                            // true for the analysis screen.
                            int count = dbhelper.getFullCount("test_json", "test_id = "+sqlLiteral(models.get(position).getTest_id())+" AND user_id = "+sqlLiteral(SharedPrefManager.getPrefVal(context,"user_id")));
                            if (count > 0)
                            {
                                i.putExtra("no_entry_in_database", false);
                            }
                            else
                            {
                                i.putExtra("no_entry_in_database", true);
                            }
                            i.putExtra("test_name", rem_test_name);
                            i.putExtra("date", models.get(position).getDate());
                            i.putExtra("ttakenId", models.get(position).getTtakenid());
                            i.putExtra("isMock", models.get(position).getIsMock());
                            i.putExtra("lang", models.get(position).getLang());
                            i.putExtra("test_id", models.get(position).getTest_id());
                            if (getActivity() != null) {
                                getActivity().startActivity(i);
                            }

                    }
                }
        }
    }

    /**
     * Required by the adapter's click interface; this second kind of click is ignored here.
     */
    @Override
    public void ItemClicked2(View view, int position) {

    }

    /**
     * String.valueOf turns null into the text "null". sqlEscapeString wraps the value in single
     * quotes and doubles any inner quote, so ab'c becomes 'ab''c'.
     */
    private static String sqlLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }
    /**
     * Returns true when this attempt's ttakenId is already listed. Otherwise it adds the id and
     * returns false, and any exception is logged and also yields false.
     */
    private boolean updateRatingTrack() {
        CommonUtilities._Log(CommonUtilities.logs.e, "inside", "updateRatingTrack");
        try {

            CommonUtilities._Log(CommonUtilities.logs.e, "inside", "TTAKEN_ID=" + bundle.getString("ttakenId"));
            if (trackRating.contains(bundle.getString("ttakenId"))) {
                CommonUtilities._Log(CommonUtilities.logs.e, "inside", "contains true list=" + trackRating.toString());
                return true;
            } else {
                CommonUtilities._Log(CommonUtilities.logs.e, "inside", "add to list");
                trackRating.add(bundle.getString("ttakenId"));
            }
        } catch (Exception ex) {
            CommonUtilities._Log(CommonUtilities.logs.e, "inside", "e=" + ex.toString());
        }
        return false;
    }
}
