/*
 * Shows a list of audio items parsed from a JSON string passed in the launching Intent, streams
 * the chosen item's audio, and opens an HTML transcript for an item once its audio has played to
 * the end. Item clicks go through a reset, a new data source and an asynchronous prepare;
 * onPrepared then starts playback, which begins a once-a-second remaining-time update.
 * onCompletion flags the item's transcript as available, and the menu icon shows that HTML in a
 * WebView that replaces the list until Back is pressed. A connectivity receiver, registered in
 * onResume and removed in onPause, pauses playback when the network drops.
 */
package com.TalviMex.android.TCY_K12.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.adapters.BarcodeAudioListAdapter;
import com.TalviMex.android.TCY_K12.model.AudioBarcodeHandler;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BarcodeAudio extends AppCompatActivity implements View.OnClickListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, BarcodeAudioListAdapter.ClickListener, MediaPlayer.OnPreparedListener {

    private String testName = "",audioData="";

    /**
     * Built by setResult and kept in JSON order, so adapter positions index straight into it; it
     * stays null when the data array is empty or parsing fails.
     */
    private ArrayList<AudioBarcodeHandler> audioList;
    private BarcodeAudioListAdapter adapter;
    /**
     * Holds only the last item built by setResult's loop.
     */
    private AudioBarcodeHandler handler;
    /**
     * Index of the item whose audio is loaded; onCompletion uses it to unlock that item's
     * transcript.
     */
    private int pos;

    RelativeLayout parent;
    RelativeLayout audioLayer;
    RecyclerView audioRecycler;
    TextView quesTitle;
    WebView transcriptWeb;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.barcode_audio);

        // Both extras may be absent; a null audio_data leaves the list empty and the adapter
        // unset.
        this.testName = getIntent().getStringExtra("test_name");
        this.audioData = getIntent().getStringExtra("audio_data");
        // init must run first because setResult needs audioRecycler from the layout.
        init();
        if (audioData!=null)
            setResult(audioData);

    }

    private void init() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        setTitle(testName);

        parent=findViewById(R.id.parent);
        audioRecycler=findViewById(R.id.audio_recycler);
        audioLayer=findViewById(R.id.audio_layer);
        quesTitle=findViewById(R.id.ques_title);
        transcriptWeb=findViewById(R.id.transcript_web);

        initView();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int i = item.getItemId();
        if (i == android.R.id.home) {
            // Goes through this class's onBackPressed, so the Up arrow closes an open transcript
            // before it leaves the screen.
            onBackPressed();
            CommonUtilities.hideKeyboard(this);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Expects an object whose "data" array holds objects with id, ques_title, text, audio_link and
     * html strings. A missing key makes getString throw, which skips the rest of the method, so no
     * partial list is shown.
     */
    public void setResult(String result) {
        try {
            CommonUtilities._Log(CommonUtilities.logs.e, "setResult", "audio_data=" + result);

            JSONArray jsonArray = null;
            JSONObject object1 = new JSONObject(result);
            jsonArray = object1.getJSONArray("data");
            CommonUtilities._Log(CommonUtilities.logs.e, "setResult", "data=" + jsonArray.toString());
            CommonUtilities._Log(CommonUtilities.logs.e, "setResult", "dataL=" + jsonArray.length());

            // An empty array installs no adapter, so the list stays blank and clicks cannot occur.
            if (jsonArray.length()>0) {
                audioList = new ArrayList<>();
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(j);

                    handler = new AudioBarcodeHandler();
                    handler.setId(jsonObject.getString("id"));
                    handler.setQues_title(jsonObject.getString("ques_title"));
                    handler.setText(jsonObject.getString("text"));
                    handler.setAudio_link(jsonObject.getString("audio_link"));
                    // Every transcript starts locked; only onCompletion sets it to true.
                    handler.setTranscript(false);
                    handler.setHtml(jsonObject.getString("html"));

                    audioList.add(handler);
                }

                adapter = new BarcodeAudioListAdapter(this, audioList);
                audioRecycler.setAdapter(adapter);
                audioRecycler.setLayoutManager(new LinearLayoutManager(BarcodeAudio.this));
                adapter.setClickListener(this);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "setResult", "Exception=" + e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void barcodeAudioItemClicked(View view, int position) {

        // -1 is RecyclerView's value for an adapter position that no longer exists, so such clicks
        // are dropped.
        if(position==-1){
            return;
        }
        pos=position;
        quesTitle.setText(audioList.get(pos).getQues_title());
        // Reset has to come before setAudioPlayPause because MediaPlayer accepts a new data source
        // only in its idle state.
        resetMediaPlayer();

        setAudioPlayPause(pos);
    }

    /**
     * Starts the async prepare; the loading dialog shown here is hidden in onPrepared, or right
     * away if setDataSource or prepareAsync throws.
     */
    private void setAudioPlayPause(int position) {
        if (NetworkStatus.getInstance(BarcodeAudio.this).isConnectedToInternet()) {
            CommonUtilities.showLoading(BarcodeAudio.this, null, "Loading...", false, false);
            audioLayer.setVisibility(View.VISIBLE);

            try {
                mediaPlayer.setDataSource(audioList.get(position).getAudio_link());
                mediaPlayer.setOnPreparedListener(BarcodeAudio.this);
                // The prepared callback is onPrepared, which starts playback without a further
                // tap.
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
                CommonUtilities.hideLoading();
            }

        } else {
            // Offline, the player bar is hidden and any playback is paused instead of loading the
            // link.
            audioLayer.setVisibility(View.GONE);

            stopMediaPlayer();
            CommonUtilities.ShowSnackBar(parent, "Please check your internet connection.", true);
        }
    }


    public void resetMediaPlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                buttonPlayPause.setImageResource(R.drawable.ic_audio);
            }
            // back to the idle state so a new data source can be set
            mediaPlayer.reset();
        }
    }

    /**
     * Toggles between play and pause and swaps the button icon to match. The updater call only
     * schedules work while playing, so after a pause it does nothing.
     */
    public void startMedia() {
        if (mediaPlayer != null) {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                buttonPlayPause.setImageResource(R.drawable.ic_barcode_pause);
            } else {
                mediaPlayer.pause();
                buttonPlayPause.setImageResource(R.drawable.ic_audio);

            }
            primarySeekBarProgressUpdater();
        }
    }

    @Override
    public void menuIconClicked(View view, int position) {
        // A tap does nothing online until the item's audio has finished, because the transcript
        // flag is still false.
        CommonUtilities._Log(CommonUtilities.logs.e,"menuIconClicked","position="+position+" transcript="+audioList.get(position).getHtml());

        if (NetworkStatus.getInstance(BarcodeAudio.this).isConnectedToInternet()) {

            if (audioList.get(position).getTranscript())
                setUpWebView(audioList.get(position).getHtml());

        } else {
            CommonUtilities.ShowSnackBar(parent, "Please check your internet connection.", true);
        }

    }

    /**
     * Hides the list and shows the transcript page in its place; onBackPressed reverses this.
     */
    private void setUpWebView(final String data) {
        audioRecycler.setVisibility(View.GONE);
        transcriptWeb.setVisibility(View.VISIBLE);

        try {
            transcriptWeb.getSettings().setJavaScriptEnabled(true);
            transcriptWeb.clearCache(true);
            transcriptWeb.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            transcriptWeb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            transcriptWeb.getSettings().setAllowFileAccess(true);

            // Returning true marks long presses as handled, so the WebView shows no text-selection
            // or context menu.
            transcriptWeb.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });

            transcriptWeb.setLongClickable(false);

            transcriptWeb.setWebChromeClient(new WebChromeClient());

            // swallow long clicks
            transcriptWeb.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return (true);
                }
            });

            // load data

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // A null base URL means the HTML's relative links have no base to resolve
                    // against.
                    transcriptWeb.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onBackPressed() {

        // With a transcript open, Back only returns to the list and the activity stays.
        if (this.transcriptWeb.isShown()) {
            this.transcriptWeb.setVisibility(View.GONE);
            audioRecycler.setVisibility(View.VISIBLE);
        }
        else {

            // Leaving the screen stops and destroys the WebView before the activity finishes, then
            // slides out to the right.
            if (this.transcriptWeb != null) {
                this.transcriptWeb.stopLoading();
                this.transcriptWeb.removeAllViews();
                this.transcriptWeb.destroy();
            }

            super.onBackPressed();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }


    private MediaPlayer mediaPlayer;
    private ImageButton buttonPlayPause;
    private TextView seekDuration;

    /**
     * Handler to update the UI every seconds after the music starts playing
     */
    private final Handler playerHandler = new Handler();
    private int mediaFileLengthInMilliseconds; // this value contains the song duration in milliseconds. Look at getDuration() method in MediaPlayer class

    /**
     * Creates the one MediaPlayer this activity uses; every item reuses it through reset and
     * setDataSource.
     */
    private void initView() {

        if (seekDuration != null)
            seekDuration.setText("");

        buttonPlayPause = findViewById(R.id.play_pause);
        buttonPlayPause.setOnClickListener(this);

        seekDuration = findViewById(R.id.seek_duration);

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);

    }


    @Override
    public void onCompletion(MediaPlayer mp) {
        if (NetworkStatus.getInstance(BarcodeAudio.this).isConnectedToInternet()) {
            buttonPlayPause.setImageResource(R.drawable.ic_audio);
            CommonUtilities._Log(CommonUtilities.logs.e,"media player","d="+mediaPlayer.getDuration()+" c="+mediaPlayer.getCurrentPosition());

            if (adapter != null) {
                if (mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition() < 1000) {
                    audioList.get(pos).setTranscript(true);
                    adapter.notifyData(pos);
                }
            }
        } else {
            // Without a connection the completion counts as an interrupted stream and nothing is
            // unlocked.
            stopMediaPlayer();
        }
    }


    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

        Log.e("percent", "=" + percent);

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.e("onPrepared", "=" + "onPrepared");

        CommonUtilities.hideLoading();
        /** Get The Duration of total song   */
        mediaFileLengthInMilliseconds = mediaPlayer.getDuration();


        startMedia();

    }

    /**
     * Pauses instead of resetting, so the source stays loaded and the play button can resume it.
     */
    public void stopMediaPlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                buttonPlayPause.setImageResource(R.drawable.ic_audio);
            }
        }
    }


    /**
     * Updates the remaining-time label every second while the audio is playing
     */
    private void primarySeekBarProgressUpdater() {

        // Each run posts itself again after 1000 ms, so the label keeps updating until isPlaying
        // turns false, and then the chain ends.
        if (mediaPlayer.isPlaying()) {
            Runnable notification = new Runnable() {
                public void run() {
                    primarySeekBarProgressUpdater();

                    // Displaying remaining time
                    int msecPlayed = mediaFileLengthInMilliseconds - mediaPlayer.getCurrentPosition();
                    seekDuration.setText("" + formatMilliSecond(msecPlayed));
                }
            };
            playerHandler.postDelayed(notification, 1000);
        }
    }

    /**
     * Function to convert milliseconds time to Timer Format
     * Hours:Minutes:Seconds
     */
    public static String formatMilliSecond(long milliseconds) {
        // Only hours are dropped when zero, and minutes are never zero-padded. Example: 3725000 ms
        // gives 1 hour, 125000 % 60000 = 5000 for 5 seconds and 2 minutes, so "1:2:05"; 65000 ms
        // gives "1:05".
        int hours = (int) (milliseconds / (1000 * 60 * 60));
        int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
        String time = "";
        if (hours > 0)
            time = hours + ":";
        time += minutes + ":";

        if (seconds < 10) {      //Single digit before colon add a 0 before the digit
            time += "0"+seconds;
        }
        else time += seconds;

        Log.e("time","="+time);

        return time;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.play_pause) {
            startMedia();
        }
    }


    /**
     * Handles the CONNECTIVITY_ACTION broadcasts registered in onResume. When the connection drops
     * it hides the loading dialog, pauses audio and warns the user; regaining the connection does
     * not resume playback.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                if (!NetworkStatus.getInstance(BarcodeAudio.this).isConnectedToInternet()) {
                    CommonUtilities.hideLoading();

                    stopMediaPlayer();
                    CommonUtilities.ShowSnackBar(parent, "Please check your internet connection.", true);
                    CommonUtilities._Log(CommonUtilities.logs.e, "onReceive=", "internet disconnected");
                } else
                    CommonUtilities._Log(CommonUtilities.logs.e, "onReceive=", "internet connected");


            } catch (Exception e) {
                CommonUtilities._Log(CommonUtilities.logs.e, "Exception=", e.toString());

            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with the unregister in onPause, so the receiver is live only while the activity
        // is in the foreground.
        registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

    }

    @Override
    protected void onPause() {
        CommonUtilities._Log(CommonUtilities.logs.e, "state", "pause");
        CommonUtilities.hideLoading();
        // Audio is paused, not released, when the activity leaves the foreground; release happens
        // in onDestroy.
        stopMediaPlayer();

        super.onPause();

        try {
            // Android throws if the receiver is not registered, and the catch keeps that from
            // crashing onPause.
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Queued updater runnables are removed before the player is released and nulled, so none
        // runs against it afterwards.
        playerHandler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

}
