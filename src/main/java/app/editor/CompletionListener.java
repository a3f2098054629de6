/*
 * When the video ends it marks playback stopped and lets the controller update the button and
 * report the final position.
 */
package app.editor;

import android.media.MediaPlayer;

/** At the end the player stops: the button offers play again, the overlays show the last position. */
public final class CompletionListener implements MediaPlayer.OnCompletionListener {
  public final VideoEditFragment editor;

  public CompletionListener(VideoEditFragment editor) {
    this.editor = editor;
  }

  @Override
  public void onCompletion(MediaPlayer mp) {
    // playing is cleared first, so updatePlayback shows play and onTick posts no next tick.
    editor.playback.playing = false;
    editor.playback.updatePlayback();
  }
}
