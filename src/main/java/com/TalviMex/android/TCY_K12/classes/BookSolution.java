/*
 * Shows worked answers for one test, one question at a time. The launching intent supplies the
 * test id and a JSON summary; its question ids fill a six-column number grid. Tapping a number,
 * Back, Next or the retry image calls getQuestionByPosition, which posts test_id and question_id
 * to the question_detail service. getWebResponse then loads the returned HTML into the WebView and
 * shows a video button or an audio player when the response has the matching links. quesPos,
 * ques_list, isQuestionSelected and player are shared between the click handlers, the back
 * handling and the response handler.
 */
package com.TalviMex.android.TCY_K12.classes;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.Customviews.CustomTextviews;
import com.TalviMex.android.TCY_K12.Customviews.VideoPlayer;
import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.adapters.QuestionNumbersAdapter;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.model.QuestionNumberHandler;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookSolution extends AppCompatActivity implements QuestionNumbersAdapter.ClickListener,View.OnClickListener,OnWebServiceResult, View.OnTouchListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener {
    WebView webView;
    /**
     * data holds the raw JSON test summary and test_id the test id, both from the intent; each is
     * an empty string when its extra is missing.
     */
    String data,test_id,test_name,audio_link;
    RelativeLayout content_view;
    FormBody.Builder formBody;
    CallAddr Task;
    String URL;
    private int mediaFileLengthInMilliseconds; // this value contains the song duration in milliseconds. Look at getDuration() method in MediaPlayer class //
    /**
     * Drives the once-per-second seek bar refresh; onDestroy clears its queue so no refresh runs
     * after the player is released.
     */
    private final Handler handler = new Handler();
    private MediaPlayer mediaPlayer;
    private SeekBar seekBarProgress;
    private TextView testName;
    private ImageButton buttonPlayPause;
    FloatingActionButton video_fab;
    CardView video_layer,audio_layer;
    String video_link;
    /**
     * Stays false until a question number is tapped; while false, back closes the screen even with
     * the grid open.
     */
    Boolean isQuestionSelected = false;
    /**
     * HTML of the current answer, kept in a field so the Runnable that loads it into the WebView
     * can read it.
     */
    String final_html ="";
    /**
     * One entry per id in the summary's qids value, in the same order; the adapter and Back/Next
     * both index into this list.
     */
    ArrayList<QuestionNumberHandler> ques_list;
    LinearLayout questionContainer;
    TextView error_message;
    ImageView no_network;
    RelativeLayout parent;
    TextView next,back;
    CustomTextviews next_arrow,back_arrow,menu;
    private String sb_new;
    private TextView seekDuration;
    private AppBarLayout appBar;
    QuestionNumbersAdapter questionNumbersAdapter;
    /**
     * Index into ques_list of the question on screen, also used as the 1-based number shown in the
     * HTML.
     */
    int quesPos;
    private int player = 0; // 0 by default, 1 when the answer has an audio player

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_solution);
        // The extra is read twice so that a missing value becomes "" rather than null;
        // getQuestionNumbers tests both fields with equalsIgnoreCase and would throw on null.
        data = getIntent().getStringExtra("data") != null ? getIntent().getStringExtra("data") : "";
        test_id = getIntent().getStringExtra("test_id") != null ? getIntent().getStringExtra("test_id") : "";
        // init must run first because getQuestionNumbers uses appBar and questionContainer, which
        // init looks up.
        init();
        getQuestionNumbers();
    }

    public void init() {
        appBar = (AppBarLayout)findViewById(R.id.appbar);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Tints the stock back arrow white before setting it as the up indicator.
        Drawable upArrow = ContextCompat.getDrawable(this,R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        setTitle("Answer Explanation");

        parent = (RelativeLayout)findViewById(R.id.parent);
        content_view = (RelativeLayout) findViewById(R.id.content_view);
        testName =  (TextView) findViewById(R.id.test_name);
        setUpWebView();

        video_fab = (FloatingActionButton)findViewById(R.id.video_fab);
        video_layer = (CardView)findViewById(R.id.video_layer);
        audio_layer = (CardView)findViewById(R.id.audio_layer);
        questionContainer = (LinearLayout)findViewById(R.id.question_container);
        error_message = (TextView) findViewById(R.id.error_message);

        no_network = (ImageView) findViewById(R.id.no_network);

        next = (TextView)findViewById(R.id.next);
        next_arrow = (CustomTextviews)findViewById(R.id.next_arrow);
        back = (TextView)findViewById(R.id.back);
        back_arrow = (CustomTextviews)findViewById(R.id.back_arrow);
        menu = (CustomTextviews)findViewById(R.id.optionmenu);


        menu.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT,0);
        next_arrow.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT,0);
        back_arrow.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT,0);

        video_layer.setOnClickListener(this);
        video_fab.setOnClickListener(this);
        next.setOnClickListener(this);
        back.setOnClickListener(this);
        menu.setOnClickListener(this);
        no_network.setOnClickListener(this);

    }
    /**
     * Sets up the answer WebView: JavaScript and file access on, no caching, and long presses
     * consumed so no text-selection menu appears.
     */
    @SuppressWarnings("deprecation")
    private void setUpWebView(){
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.clearCache(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAllowFileAccess(true);
        // Returning true marks the long press as handled, so the WebView does nothing further with
        // it.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webView.setLongClickable(false);
        webView.setWebChromeClient(new WebChromeClient());

        // Registers the same consuming long-click listener again; the later call replaces the
        // first.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    /**
     * Builds the question-number grid only when both the test id and the summary are present; with
     * either empty, the screen keeps its app bar and no grid is added.
     */
    private void getQuestionNumbers(){

        if(!test_id.equalsIgnoreCase("") && !data.equalsIgnoreCase("")){

            try {
                // The grid opens straight away in place of the app bar, so the first thing shown
                // is the list of question numbers.
                appBar.setVisibility(View.GONE);
                questionContainer.setVisibility(View.VISIBLE);
                JSONObject jo_ = new JSONObject(data);
                // These values are read but not kept; each getString still throws if its key is
                // missing, which sends control to the catch and leaves the grid empty.
                jo_.getString("num_ques");
                jo_.getString("maxscore");
                jo_.getString("total_time");
                String test_name = jo_.getString("test_name");
                CommonUtilities._Log(CommonUtilities.logs.e,"ques=","s q="+jo_.getString("qids"));
                // qids is a comma-separated list without brackets; for example "12,15,20" becomes
                // "[12,15,20]", giving three entries with ids "12", "15" and "20".
                String qids_array = "["+jo_.getString("qids")+"]";

                JSONArray arr1 = new JSONArray(qids_array);
                CommonUtilities._Log(CommonUtilities.logs.e,"ques=","arr1="+arr1);
                ques_list = new ArrayList<>();

                for(int i =0;i<arr1.length();i++){
                    QuestionNumberHandler numberHandler = new QuestionNumberHandler();
                    numberHandler.setQuesId(arr1.get(i).toString());
                    // Every question starts unselected; the adapter marks the chosen one later
                    // through notifyData.
                    numberHandler.setQuestionSelected(false);
                    ques_list.add(numberHandler);
                }

                LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View numberView = inflater.inflate(R.layout.question_numbers_view,null);// inflating the question numbers layout
                RecyclerView question_numbers = (RecyclerView)numberView.findViewById(R.id.ques_recycler);
                ImageView close = (ImageView)numberView.findViewById(R.id.close);
                // The close icon is routed to onClick, which treats it like the back key.
                close.setOnClickListener(this);
                TextView testName = (TextView)numberView.findViewById(R.id.test_name);
                testName.setText(Html.fromHtml("<b>Test Name :</b> "+test_name));

                question_numbers.setLayoutManager(new GridLayoutManager(BookSolution.this,6));
                questionNumbersAdapter = new QuestionNumbersAdapter(BookSolution.this, ques_list,false);
                question_numbers.setAdapter(questionNumbersAdapter);
                // Registering this activity is what makes a tap on a number reach itemClicked.
                questionNumbersAdapter.setClickListener(BookSolution.this);
                questionContainer.addView(numberView);


            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Sends one question_detail request; the reply arrives in getWebResponse under
     * SERVICE_TYPE.QUESTION_DETAIL.
     */
    private void executeQuery(String id){
        formBody = new FormBody.Builder()
                .add("test_id", test_id)
                .add("question_id", id);
        URL = CommonUtilities.getBookSolutionBaseUrl(this) + "question_detail";
        Task = new CallAddr(BookSolution.this, URL, formBody, CommonUtilities.SERVICE_TYPE.QUESTION_DETAIL, BookSolution.this);
        // When online, the old content, video button, error text, retry image and audio card are
        // all hidden first, so views from the previous question never remain beside the new one.
        if (NetworkStatus.getInstance(BookSolution.this).isConnectedToInternet()) {
            CommonUtilities.showLoading(BookSolution.this, Task, "Loading...", false, false);
            content_view.setVisibility(View.GONE);
            video_fab.setVisibility(View.GONE);
            error_message.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            audio_layer.setVisibility(View.GONE);
            Task.execute();
        } else {
            // When offline, the retry image is shown; tapping it calls
            // getQuestionByPosition(quesPos) and asks for the same question again.
            content_view.setVisibility(View.GONE);
            error_message.setVisibility(View.GONE);
            no_network.setVisibility(View.VISIBLE);
            CommonUtilities.showToast(BookSolution.this, "Please check your internet connection");
        }
    }

    @Override
    public void itemClicked(View v, int pos) {
        CommonUtilities._Log(CommonUtilities.logs.e,"itemClicked=","="+pos);

        // pos is -1 when the adapter reports no valid item, and then nothing happens.
        if(ques_list!=null && pos!=-1){
            // The flag is set before onBackPressed so that call hides the grid and shows the app
            // bar instead of finishing the activity.
            isQuestionSelected = true;
            onBackPressed();
            quesPos = pos;
            getQuestionByPosition(quesPos);
        }
    }


    /**
     * Loads the question at pos: it sets the nav colours, pauses any audio, highlights pos in the
     * grid and sends the request.
     */
    public void getQuestionByPosition(int pos){
        CommonUtilities._Log(CommonUtilities.logs.e,"getQuesByPos","pos="+pos);
        if(ques_list!=null && pos!=-1){
           // An empty list would make ques_list.get(pos) below throw, so it returns early.
           if(ques_list.size() == 0)return;
            // Next is drawn in the pale colour on the last question and Back on the first; for a
            // one-question list both are pale. The matching bounds checks are in onClick.
            if(pos == ques_list.size()-1){
                //end of list
                next_arrow.setTextColor(Color.parseColor("#93b4da"));
                next.setTextColor(Color.parseColor("#93b4da"));
            }else{
                next_arrow.setTextColor(Color.parseColor("#157fd2"));
                next.setTextColor(Color.parseColor("#157fd2"));
            }
            if(pos == 0){
                back_arrow.setTextColor(Color.parseColor("#93b4da"));
                back.setTextColor(Color.parseColor("#93b4da"));
            }else{
                back_arrow.setTextColor(Color.parseColor("#157fd2"));
                back.setTextColor(Color.parseColor("#157fd2"));
            }
            // Pauses the previous answer's audio before the next one loads.
            stopMediaPlayer();

            questionNumbersAdapter.notifyData(pos);
            executeQuery(ques_list.get(pos).getQuesId()); // EXECUTING SERVICE CALL
        }
    }
    /**
     * Back has three outcomes: with no question chosen yet it closes the screen; with the grid
     * open after a choice it only hides the grid; otherwise it destroys the WebView and closes.
     */
    @Override
    public void onBackPressed() {
        CommonUtilities._Log(CommonUtilities.logs.e,"state","back press");
        if(isQuestionSelected){
            if(questionContainer.getVisibility() == View.VISIBLE){
                questionContainer.setVisibility(View.GONE);
                appBar.setVisibility(View.VISIBLE);
            }else{
                // The WebView is stopped and destroyed before the activity finishes, so it does no
                // more work after this screen closes.
                if (webView != null) {
                    webView.stopLoading();
                    webView.removeAllViews();
                    webView.destroy();
                }
                super.onBackPressed();
            }

        }else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean response;
        switch (item.getItemId()) {
            // The toolbar up arrow follows the same steps as the back key, and afterwards the
            // keyboard is hidden.
            case android.R.id.home:
                onBackPressed();
                CommonUtilities.hideKeyboard(this);
                response = true;
                break;
            default:
                response = false;
                break;
        }
        if(response) {
            return response;
        }else{
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ButtonTestPlayPause:
                // The audio control only responds once a response has set player to 1.
                if(player == 1) {
                    if (NetworkStatus.getInstance(BookSolution.this).isConnectedToInternet()) {
                        try {
                            // The source is set and prepared on every tap; after the first tap the
                            // player is already prepared, so these calls throw
                            // IllegalStateException and play or pause simply continues.
                            mediaPlayer.setDataSource(audio_link);
                            mediaPlayer.prepare();
                        } catch (IllegalStateException e) {
                            // The source was already set and prepared on an earlier tap.
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any other failure resets the player, and break leaves the switch so
                            // nothing is started.
                            mediaPlayer.reset();
                            CommonUtilities.ShowSnackBar(parent, "Unable to play the audio.", true);
                            break;
                        }
                        // The length is read after prepare so that the seek bar maths and the
                        // remaining-time display have a value to work with.
                        mediaFileLengthInMilliseconds = mediaPlayer.getDuration(); // gets the song length in milliseconds from URL

                        if (!mediaPlayer.isPlaying()) {
                            mediaPlayer.start();
                            buttonPlayPause.setImageResource(R.drawable.button_pause);
                        } else {
                            mediaPlayer.pause();
                            buttonPlayPause.setImageResource(R.drawable.button_play);
                        }

                        // Starts the refresh loop while playing; after a pause it runs once,
                        // updates the bar and schedules nothing.
                        primarySeekBarProgressUpdater();

                    } else {
                        CommonUtilities.ShowSnackBar(parent, "Please check your internet connection.", true);
                    }
                }
                break;
            case R.id.back:
                if(NetworkStatus.getInstance(BookSolution.this).isConnectedToInternet()){
                    // quesPos 0 is the first question, so Back does nothing there apart from
                    // logging.
                    if(quesPos > 0){
                        quesPos--;
                        getQuestionByPosition(quesPos);
                    }else{
                        CommonUtilities._Log(CommonUtilities.logs.e,"BACK","no question found");
                    }
                }else{
                    CommonUtilities.ShowSnackBar(parent, "Please check your internet connection.", true);
                }
                break;

            case R.id.close:
                onBackPressed();
                break;

            case R.id.next:
                if(NetworkStatus.getInstance(BookSolution.this).isConnectedToInternet()){
                    // Next moves on only while quesPos is below the last index; for a list of 5 it
                    // stops at 4.
                    if(ques_list != null && quesPos < ques_list.size()-1){
                        quesPos++;
                        getQuestionByPosition(quesPos);
                    }else{
                        CommonUtilities._Log(CommonUtilities.logs.e,"NEXT","no question found");
                    }
                }else{
                    CommonUtilities.ShowSnackBar(parent, "Please check your internet connection.", true);
                }
                break;
            case R.id.no_network:
                if(NetworkStatus.getInstance(BookSolution.this).isConnectedToInternet()){
                    getQuestionByPosition(quesPos);
                }else{
                    CommonUtilities.ShowSnackBar(parent, "Please check your internet connection.", true);
                }
                break;
            // Reopens the number grid over the answer and pauses audio; isQuestionSelected stays
            // true, so back hides the grid again.
            case R.id.optionmenu:
                stopMediaPlayer();
                appBar.setVisibility(View.GONE);
                questionContainer.setVisibility(View.VISIBLE);
                break;

            // The floating button and the video card both open the video player with the current
            // video_link.
            case R.id.video_fab:
                if(NetworkStatus.getInstance(BookSolution.this).isConnectedToInternet()){
                    startActivity(new Intent(BookSolution.this, VideoPlayer.class).putExtra("video_link",video_link));
                }else{
                    CommonUtilities.ShowSnackBar(parent, "Please check your internet connection.", true);
                }
                break;
            case R.id.video_layer:
                if(NetworkStatus.getInstance(BookSolution.this).isConnectedToInternet()){
                    startActivity(new Intent(BookSolution.this, VideoPlayer.class).putExtra("video_link",video_link));
                }else{
                    CommonUtilities.ShowSnackBar(parent, "Please check your internet connection.", true);
                }
                break;

        }
    }

    /*FOR --- AUDIO PLAYER*/
    private void initView() {

        // On the first call these views have not been looked up yet, so the reset is skipped.
        if (seekBarProgress != null && seekDuration != null) {
            seekBarProgress.setProgress(0);
            seekDuration.setText("");
        }

        buttonPlayPause = (ImageButton) findViewById(R.id.ButtonTestPlayPause);
        buttonPlayPause.setOnClickListener(this);
        seekBarProgress = (SeekBar) findViewById(R.id.SeekBarTestPlay);
        seekBarProgress.setMax(99); // It means 100% .0-99
        seekBarProgress.setOnTouchListener(this);
        seekDuration =(TextView)findViewById(R.id.seek_duration);
        // Releases the player of the previous answer before it is replaced, so only one player is
        // held at a time.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
    }


    /**
     * Method which updates the SeekBar primary progress by current song playing position
     */
    private void primarySeekBarProgressUpdater() {
        // Float division keeps the fraction; for example 30000 ms played of 120000 ms gives 0.25,
        // which becomes progress 25.
        seekBarProgress.setProgress((int) (((float) mediaPlayer.getCurrentPosition() / mediaFileLengthInMilliseconds) * 100)); // This math construction give a percentage of "was playing"/"song length"
        if (mediaPlayer.isPlaying()) {
            // While playing, it reschedules itself every second and shows the time left; for
            // example 120000 − 30000 = 90000 ms is shown as "1:30".
            Runnable notification = new Runnable() {
                public void run() {
                    primarySeekBarProgressUpdater();
                    int currentProgress = mediaFileLengthInMilliseconds
                            - mediaPlayer.getCurrentPosition();
                    seekDuration.setText(formatMilliSecond(currentProgress));
                }
            };
            handler.postDelayed(notification, 1000);
        }
    }

    /**
     * Handle SeekBar touch events.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Seeks only while audio is playing; the touch still moves the bar when paused, but the
        // player does not follow.
        if (v.getId() == R.id.SeekBarTestPlay) {
            /**
             * Seekbar onTouch event handler. Method which seeks MediaPlayer to seekBar primary progress position
             */
            if (mediaPlayer.isPlaying()) {
                SeekBar sb = (SeekBar) v;
                // The length is divided first, using integer division; for example 120000 / 100 =
                // 1200, and progress 25 gives 30000 ms.
                int playPositionInMillisecconds = (mediaFileLengthInMilliseconds / 100) * sb.getProgress();
                mediaPlayer.seekTo(playPositionInMillisecconds);
            }
        }
        // Returning false lets the SeekBar handle the touch itself, so its thumb still moves.
        return false;
    }

    /**
     * MediaPlayer onCompletion event handler. Method which calls then song playing is complete
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Playback ended, so the button goes back to the play icon; the refresh loop stops by
        // itself because isPlaying is now false.
        buttonPlayPause.setImageResource(R.drawable.button_play);
    }

    /**
     * Method which updates the SeekBar secondary progress by current song loading from URL position
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // percent is the share of the stream downloaded so far, shown as the bar's secondary
        // progress.
        seekBarProgress.setSecondaryProgress(percent);
    }

    @Override
    protected void onPause() {
        CommonUtilities._Log(CommonUtilities.logs.e,"state","pause");
        // Pauses audio when the screen leaves the foreground; playback continues only when the
        // user taps play again.
        stopMediaPlayer();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Clears pending refresh Runnables first so none of them calls the player after it is
        // released.
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Does nothing unless an audio answer has been shown and is playing; it then pauses, shows the
     * play icon and updates the bar once.
     */
    public void stopMediaPlayer() {
        if(player == 1) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                buttonPlayPause.setImageResource(R.drawable.button_play);
                primarySeekBarProgressUpdater();
            }
        }
    }


    /**
     * Formats a duration as [h:]m:ss; hours appear only when above zero, and minutes have no
     * leading zero.
     */
    public static String formatMilliSecond(long milliseconds) {
        String finalTimerString = "";
        String secondsString;
        String hourString = "";
        // Convert total duration into time
        int hours = (int) (milliseconds / (1000 * 60 * 60));
        // Minutes are what remains after whole hours and seconds what remains after whole minutes;
        // for example 3725000 ms gives 1 hour, 2 minutes, 5 seconds and the text "1:2:05".
        int minutes = (int) ((milliseconds % (1000 * 60 * 60)) / (1000 * 60));
        int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
        // Add hours if there
        if (hours > 0) {
            hourString = hours + ":";
        }

        // Prepending 0 to seconds if it is one digit
        if (seconds < 10) {
            // Pads single-digit seconds, so 65000 ms becomes "1:05" rather than "1:5".
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }

        finalTimerString = hourString + minutes + ":"+ secondsString;

        Log.e("time", "=" + finalTimerString);
        // return timer string
        return finalTimerString;
    }


    @Override
    public void getWebResponse(String string, CommonUtilities.SERVICE_TYPE service_type) {
        // The loading dialog from executeQuery is hidden first, whatever the result.
        CommonUtilities.hideLoading();
        switch (service_type) {
            case QUESTION_DETAIL:
                if (CommonUtilities.checkSuccess(string)) {
                    try {
                        content_view.setVisibility(View.VISIBLE);
                        JSONObject mainJson = new JSONObject(string);
                        // The data value is read as a string and parsed again, which accepts
                        // either a nested object or a JSON-encoded string.
                        JSONObject dataObject = new JSONObject(mainJson.getString("data"));
                        String test_name = dataObject.getString("test_name");
                        final_html = dataObject.getString("html");
                        testName.setText(Html.fromHtml(test_name));
                        // The video button appears only when the response has a video link;
                        // executeQuery hid it, so it stays hidden for answers without one.
                        if(dataObject.has("video_link")){
                            video_link = dataObject.getString("video_link");
                            video_fab.setVisibility(View.VISIBLE);
                        }
                        CommonUtilities._Log(CommonUtilities.logs.e,"audio_link= ","="+dataObject.has("audio_link"));

                        if(dataObject.has("audio_link")){
                            audio_link = dataObject.getString("audio_link");
                            // Spaces are encoded as %20 so MediaPlayer receives a URL it can use.
                            audio_link = audio_link.replaceAll(" ", "%20");
                            CommonUtilities._Log(CommonUtilities.logs.e,"audio_link= ","="+audio_link);

                            // The audio card and a new player are set up only when player is
                            // exactly 1; an audio_link alone shows nothing.
                            if(dataObject.has("player") && dataObject.getInt("player") == 1) {
                                player = dataObject.getInt("player");
                                initView();
                                audio_layer.setVisibility(View.VISIBLE);
                            }
                        }

                        // Every "Placeholder" in the HTML becomes the 1-based question number; for
                        // example quesPos 0 gives "1".
                        final_html = final_html.replaceAll("Placeholder","" + (quesPos+1));

                        // Posts the load to the UI thread, since WebView calls must run there.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // The HTML string is passed as UTF-8 text with no base URL.
                                webView.loadDataWithBaseURL(null, final_html, "text/html", "UTF-8", null);
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                        // A parse failure hides the answer and the retry image and shows a generic
                        // message in their place.
                        content_view.setVisibility(View.GONE);
                        no_network.setVisibility(View.GONE);
                        error_message.setVisibility(View.VISIBLE);
                        error_message.setText("Something went wrong.");
                    }
                } else {
                    String msg = "Something went wrong.";
                    // Uses the server's own error message when it has one, and otherwise keeps the
                    // generic text.
                    if (!CommonUtilities.checkErrorMessage(string).isEmpty()) {
                        msg = CommonUtilities.checkErrorMessage(string);
                    }
                    content_view.setVisibility(View.GONE);
                    no_network.setVisibility(View.GONE);
                    error_message.setVisibility(View.VISIBLE);
                    error_message.setText(msg);
                    CommonUtilities.ShowSnackBar(parent, msg, true);
                }
                break;
        }
    }
}
