/*
 * Shows a full-screen VideoView with a MediaController and keeps a spinner visible until the media
 * is prepared. It then seeks to the remembered position and starts playing. The playback position
 * moves from onPause to onSaveInstanceState to onCreate, so playback continues after a pause or
 * after the activity is recreated. A missing link or a playback error shows a toast and finishes
 * the activity.
 */
package com.TalviMex.android.TCY_K12.Customviews;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;

/**
 * Plays the video at the "video_link" extra, with the standard play, pause and seek controls.
 * The spinner shows until the video is ready. A video that cannot be played closes the screen
 * with a message.
 */
public class VideoPlayer extends AppCompatActivity {
    VideoView videoView;
    ProgressBar progress;
    /**
     * Where playback was when the screen went to the background, so it resumes there.
     */
    int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        videoView = findViewById(R.id.video_view);
        progress = findViewById(R.id.video_progress);
        // Restores the position saved by onSaveInstanceState when the activity is recreated. On a
        // first launch it stays at 0.
        if (savedInstanceState != null)
            position = savedInstanceState.getInt("position");

        String link = getIntent().getStringExtra("video_link");
        CommonUtilities._Log(CommonUtilities.logs.e, "VideoPlayer", "video_link=" + link);
        // A null or empty extra ends the screen before any player is set up.
        if (link == null || link.isEmpty()) {
            CommonUtilities.showToast(this, "Video not available.");
            finish();
            return;
        }
        MediaController controller = new MediaController(this);
        // The controller's bar is placed against the video view.
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                progress.setVisibility(View.GONE);
                // Seeking happens only once the media is prepared, so the remembered position is
                // applied before start.
                videoView.seekTo(position);
                videoView.start();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                CommonUtilities._Log(CommonUtilities.logs.e, "VideoPlayer", "error what=" + what + " extra=" + extra);
                CommonUtilities.showToast(VideoPlayer.this, "Unable to play this video.");
                finish();
                // Returning true marks the error as handled, so VideoView shows no dialog of its
                // own and no completion callback follows.
                return true;
            }
        });
        videoView.setVideoURI(Uri.parse(link));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            // Before preparation the duration is not positive, so the position restored from saved
            // state is kept rather than overwritten with 0.
            if (videoView.getDuration() > 0)
                position = videoView.getCurrentPosition();
            if (videoView.isPlaying())
                videoView.pause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This is the value onCreate reads back under the same "position" key.
        outState.putInt("position", position);
    }
}
