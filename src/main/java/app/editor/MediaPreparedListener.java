/*
 * Handles a MediaPlayer becoming prepared, for one of two targets chosen by kind. Kind 0 treats
 * the target as a VideoEditFragment and finishes its playback setup; any other kind treats it as a
 * VideoPlayerActivity and starts playback. The constructor only stores both values, so a target of
 * the wrong type fails at the cast.
 */
package app.editor;

import app.media.DelayedPlaybackTask;

import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.miravio.removeunwantedobject.R;
import com.miravio.removeunwantedobject.RemoveUnwantedApplication;
import com.miravio.removeunwantedobject.activities.VideoPlayerActivity;
import com.miravio.removeunwantedobject.components.FullScreenVideoView;

public final class MediaPreparedListener implements MediaPlayer.OnPreparedListener {
  @Override
  public final void onPrepared(MediaPlayer mp) {
    switch (kind) {
      case 0:
        VideoEditFragment editor = (VideoEditFragment) target;
        // A stored duration of 900 ms or less is replaced by the player's positive duration when
        // the two differ, and a stored zero is replaced unconditionally.
        if (editor.media.EditingMedia.getDurationInMillis() <= 900 && mp.getDuration() > 0) {
          if (mp.getDuration() != editor.media.EditingMedia.getDurationInMillis()) {
            editor.media.EditingMedia.setDurationInMillis(mp.getDuration());
          }
        }
        if (editor.media.EditingMedia.getDurationInMillis() == 0) {
          editor.media.EditingMedia.setDurationInMillis(mp.getDuration());
        }

        // A seek or play requested before preparation is applied now. The play flag is checked
        // before it is cleared, and playback is then updated again with prepared set.
        int position = editor.playback.seekPosition;
        if (position != 0) {
          editor.playback.seekTo(position);
        }
        if (editor.playback.playRequested) {
          editor.playback.updatePlayback();
        }
        editor.playback.prepared = true;
        editor.playback.playRequested = false;
        editor.playback.seekPosition = 0;
        editor.playback.updatePlayback();
        RemoveUnwantedApplication.getInstance().handler.postDelayed(new DelayedPlaybackTask(editor.playback, 0), 300);
        if (editor.listener != null) {
          editor.listener.onMediaLoaded(editor.media.EditingMedia);
        }
        if (editor.getView() != null) {
          SeekBar bar = editor.getView().findViewById(R.id.cSeekBar);
          // The seek bar's range matches the player's duration in milliseconds.
          bar.setMax(mp.getDuration());
        }
        editor.playback.mediaPlayer.setOnSeekCompleteListener(new SeekCompleteListener(editor));
        editor.playback.mediaPlayer.setOnCompletionListener(new CompletionListener(editor));
        editor.playback.mediaPlayer.setOnErrorListener(new PlaybackErrorListener(editor));
        break;

      default:
        VideoPlayerActivity activity = (VideoPlayerActivity) target;
        FullScreenVideoView videoView = activity.findViewById(R.id.mVideoView);

//We need to start the video when it's ready
        if (videoView.videoWidth <= 0 || videoView.videoHeight <= 0) {
          videoView.videoWidth = mp.getVideoWidth();
          videoView.videoHeight = mp.getVideoHeight();
        }
        activity.controller.setMediaPlayer(activity);
        activity.controller.setAnchorView((ViewGroup) activity.findViewById(R.id.videoSurfaceContainer));
        videoView.start();
        break;
    }
  }

  public MediaPreparedListener(Object target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  public final int kind;
  public final Object target;
}
