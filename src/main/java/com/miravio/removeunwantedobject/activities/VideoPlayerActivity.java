/*
 * Plays video full screen and serves as its own MediaController.MediaPlayerControl, passing each
 * control call straight to the video view. The position is kept in a static field, so it survives
 * recreation. It is restored on every resume and reset only when the activity really finishes.
 */
package com.miravio.removeunwantedobject.activities;

import app.editor.MediaPreparedListener;

import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.MediaController;

import com.miravio.removeunwantedobject.R;
import com.miravio.removeunwantedobject.components.FullScreenVideoView;

/**
 * Plays the video in the intent's data full screen; a touch shows the controls. The position is
 * kept while the screen is away and forgotten when it closes.
 */
public class VideoPlayerActivity extends BaseActivity implements MediaController.MediaPlayerControl {
    /**
     * Static, so every instance shares it and it survives rotation; it is in milliseconds, as
     * VideoView reports.
     */
    public static int playbackPosition;
    public MediaController controller;
    public FullScreenVideoView mVideoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        controller = new MediaController(this);
        mVideoView = findViewById(R.id.mVideoView);
        // kind 1: the player's side of MediaPreparedListener wires the controller and starts.
        mVideoView.setOnPreparedListener(new MediaPreparedListener(this, 1));
        mVideoView.setVideoURI(getIntent().getData());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs on the first start, seeking to 0 or to the position a recreated instance left
        // behind.
        mVideoView.seekTo(playbackPosition);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved before pausing, so the next onResume can seek back to it.
        playbackPosition = mVideoView.getCurrentPosition();
        mVideoView.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // isFinishing is false on a configuration change, so rotation keeps the position, while
        // back or finish clears it.
        if (isFinishing()) {
            playbackPosition = 0;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch shows the controller; returning false leaves the event unconsumed.
        controller.show();
        return false;
    }

    @Override
    public void start() {
        mVideoView.start();
    }

    @Override
    public void pause() {
        mVideoView.pause();
    }

    @Override
    public int getDuration() {
        return mVideoView.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return mVideoView.getCurrentPosition();
    }

    @Override
    public void seekTo(int position) {
        mVideoView.seekTo(position);
    }

    @Override
    public boolean isPlaying() {
        return mVideoView.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return mVideoView.getBufferPercentage();
    }

    @Override
    public boolean canPause() {
        // Pause and both seek directions are always allowed, so the controller offers all of its
        // buttons.
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return mVideoView.getAudioSessionId();
    }
}
