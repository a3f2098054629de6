/*
 * It holds the MediaPlayer and the prepared, playing and seek flags, which the editor's player
 * listeners also set. Button clicks, seek bar drags and player events all funnel into
 * updatePlayback, seekTo and onTick. onTick reports the position to the seek bar and to
 * editor.listener.
 */
package app.editor;

import app.media.DelayedPlaybackTask;

import android.media.MediaPlayer;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.miravio.removeunwantedobject.R;
import com.miravio.removeunwantedobject.RemoveUnwantedApplication;

/**
 * The editor's player: play/pause button, seek bar, and the position it reports to the editor
 * while it plays. Seeks and plays asked for before the player is prepared are kept until then.
 */
public final class PlaybackController
    implements SurfaceHolder.Callback, SeekBar.OnSeekBarChangeListener, View.OnClickListener {
  public final VideoEditFragment editor;
  public MediaPlayer mediaPlayer;
  public boolean prepared;
  /**
   * Holds the last wanted playing state while the player is not ready.
   */
  public boolean playRequested;
  public boolean playing;
  /**
   * A seek asked for before preparation is kept here.
   */
  public int seekPosition;
  public final Handler handler = RemoveUnwantedApplication.getInstance().handler;
  /**
   * The same tick instance is always posted, which lets removeCallbacks cancel any pending one.
   */
  public final DelayedPlaybackTask tick = new DelayedPlaybackTask(this, 0);

  public PlaybackController(VideoEditFragment editor) {
    this.editor = editor;
  }

  public void seekTo(int position) {
    if (!prepared) {
      seekPosition = position;
      return;
    }
    mediaPlayer.seekTo(position);
    // The position is reported at once, without waiting for the seek to complete.
    report(position);
  }

  /** Brings the player and the button in line with playing; before preparation only records it. */
  public void updatePlayback() {
    if (!prepared || mediaPlayer == null) {
      playRequested = playing;
      return;
    }
    // The player is changed only when it differs from playing, so calling this again does no harm.
    if (playing && !mediaPlayer.isPlaying()) {
      mediaPlayer.start();
    } else if (!playing && mediaPlayer.isPlaying()) {
      mediaPlayer.pause();
    }
    View view = editor.getView();
    if (view != null) {
      ((TextView) view.findViewById(R.id.cPlayButton))
          .setText(playing ? R.string.video_pause : R.string.video_play);
    }
    onTick();
  }

  /** Reports the position now and, while playing, again every 100 ms (one chain at a time). */
  public void onTick() {
    // The pending tick is removed first, so two quick calls never leave two 100 ms chains running.
    handler.removeCallbacks(tick);
    if (prepared && mediaPlayer != null) {
      report(mediaPlayer.getCurrentPosition());
      if (mediaPlayer.isPlaying()) {
        handler.postDelayed(tick, 100);
      }
    }
  }

  public void report(int position) {
    View view = editor.getView();
    if (view != null) {
      ((SeekBar) view.findViewById(R.id.cSeekBar)).setProgress(position);
    }
    if (editor.listener != null) {
      editor.listener.onPlaybackPosition(position);
    }
  }

  public void release() {
    // The tick is stopped before the player is freed, so no queued tick reaches a released player.
    handler.removeCallbacks(tick);
    if (mediaPlayer != null) {
      mediaPlayer.release();
      mediaPlayer = null;
    }
    // Once this is false, later calls only record what was asked for.
    prepared = false;
  }

  @Override
  public void onClick(View v) {
    playing = !playing;
    updatePlayback();
  }

  @Override
  public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
    // Only user drags seek, so the setProgress done in report never loops back into a seek.
    if (fromUser) {
      seekTo(progress);
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar bar) {
  }

  @Override
  public void onStopTrackingTouch(SeekBar bar) {
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    // The display is attached or detached as the surface comes and goes, but only while a player
    // exists.
    if (mediaPlayer != null) {
      mediaPlayer.setDisplay(holder);
    }
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    if (mediaPlayer != null) {
      mediaPlayer.setDisplay(null);
    }
  }
}
