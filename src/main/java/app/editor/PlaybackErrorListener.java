/*
 * It turns a MediaPlayer error into a report and an OK dialog, after putting the controller into
 * its not-ready state.
 */
package app.editor;

import app.media.DialogHelper;

import reporting.ErrorReporter;

import android.media.MediaPlayer;

import com.miravio.removeunwantedobject.R;

/** A video the player can't read is reported and the user is told; the error is consumed. */
public final class PlaybackErrorListener implements MediaPlayer.OnErrorListener {
  public final VideoEditFragment editor;

  public PlaybackErrorListener(VideoEditFragment editor) {
    this.editor = editor;
  }

  @Override
  public boolean onError(MediaPlayer mp, int what, int extra) {
    // Both error codes go into the report message.
    ErrorReporter.getInstance().report(new Exception("Video playback error " + what + " " + extra));
    // The player can't be used any more: later updates leave it alone.
    editor.playback.playing = false;
    editor.playback.prepared = false;
    // Without an activity (the fragment is detached), no dialog is shown.
    if (editor.getActivity() != null) {
      DialogHelper.showDialog(editor.getActivity(),
          editor.getString(R.string.error_reading_video_title),
          editor.getString(R.string.error_video_reading_message),
          editor.getString(R.string.dialog_button_string_ok), () -> { });
    }
    // Returning true marks the error as handled, so the player does not also call its completion
    // listener.
    return true;
  }
}
