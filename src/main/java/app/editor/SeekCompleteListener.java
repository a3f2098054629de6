/*
 * A finished seek triggers an immediate position report and, while playing, restarts the 100 ms
 * report chain.
 */
package app.editor;

import android.media.MediaPlayer;

/** After a seek the overlays and the seek bar follow the position reached. */
public final class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {
  public final VideoEditFragment editor;

  public SeekCompleteListener(VideoEditFragment editor) {
    this.editor = editor;
  }

  @Override
  public void onSeekComplete(MediaPlayer mp) {
    editor.playback.onTick();
  }
}
