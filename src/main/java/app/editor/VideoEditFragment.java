/*
 * It sizes the video's SurfaceView inside the video area and wires the surface, seek bar and play
 * button to one PlaybackController. It then prepares a MediaPlayer for the edited file. Its rect
 * and layout-param methods give the overlays the video's placed size, and pause or destroy stop or
 * free the player.
 */
package app.editor;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.miravio.removeunwantedobject.R;

/**
 * Plays the video fitted into the fragment, above its play button and seek bar. The overlays sit
 * over the video's own rect (getImageLayoutParams) and follow the position playback reports.
 */
public class VideoEditFragment extends BaseEditFragment {
  public final PlaybackController playback = new PlaybackController(this);

  @Override
  public final void onViewReady(View parent) {
    // The layout comes first, so the surface has its final size before playback starts.
    layoutVideo(parent);
    SurfaceView surface = parent.findViewById(R.id.cVideoView);
    surface.getHolder().addCallback(playback);
    ((SeekBar) parent.findViewById(R.id.cSeekBar)).setOnSeekBarChangeListener(playback);
    parent.findViewById(R.id.cPlayButton).setOnClickListener(playback);
    try {
      MediaPlayer player = new MediaPlayer();
      playback.mediaPlayer = player;
      player.setOnPreparedListener(new MediaPreparedListener(this, 0));
      player.setDataSource(media.EditingMedia.ContentPath);
      // Preparation is asynchronous, so prepared stays false until the prepared listener runs, and
      // clicks or seeks before then are only recorded.
      player.prepareAsync();
    } catch (Exception e) {
      // Any failure in setup, such as a bad path, goes through the same handling as a playback
      // error.
      new PlaybackErrorListener(this).onError(playback.mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
    }
  }

  /** Fits the video (turned by its rotation) into the area above the controls, centred. */
  public final void layoutVideo(View parent) {
    View area = parent.findViewById(R.id.cVideoArea);
    int width = media.EditingMedia.Width;
    int height = media.EditingMedia.Height;
    // At 90 or 270 degrees the displayed width and height swap places.
    if (media.EditingMedia.Rotation == 90 || media.EditingMedia.Rotation == 270) {
      width = media.EditingMedia.Height;
      height = media.EditingMedia.Width;
    }
    // For a 1080x1500 area and a 1920x1080 video at 90 degrees (shown 1080x1920), the scale is
    // min(1.0, 0.78125). That gives 843x1500 with a left margin of 118 and a top margin of 0.
    float scale = Math.min((float) area.getWidth() / width, (float) area.getHeight() / height);
    FrameLayout.LayoutParams params =
        new FrameLayout.LayoutParams((int) (width * scale), (int) (height * scale));
    params.leftMargin = (area.getWidth() - params.width) / 2;
    params.topMargin = (area.getHeight() - params.height) / 2;
    parent.findViewById(R.id.cVideoView).setLayoutParams(params);
    if (listener != null) {
      // The listener is told so the overlays can move with the new rect.
      listener.onMediaLayoutChanged();
    }
  }

  @Override
  public final Rect[] getCropRects() {
    // rect[0] is the video's own size, rect[1] its distances from the edges of the video area.
    View parent = getView();
    if (parent == null) {
      return null;
    }
    View area = parent.findViewById(R.id.cVideoArea);
    View video = parent.findViewById(R.id.cVideoView);
    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) video.getLayoutParams();
    // With the sizes from layoutVideo, the result is (0,0,843,1500) and (118,0,119,0).
    return new Rect[] {
      new Rect(0, 0, params.width, params.height),
      new Rect(params.leftMargin, params.topMargin, area.getWidth() - params.leftMargin - params.width,
          area.getHeight() - params.topMargin - params.height)
    };
  }

  @Override
  public final FrameLayout.LayoutParams getImageLayoutParams() {
    View parent = getView();
    if (parent == null) {
      return null;
    }
    // A copy is returned, so callers can change it without moving the video.
    return new FrameLayout.LayoutParams(
        (FrameLayout.LayoutParams) parent.findViewById(R.id.cVideoView).getLayoutParams());
  }

  @Override
  public final Matrix getZoomMatrix() {
    // The video is never zoomed.
    return new Matrix();
  }

  @Override
  public final void onPause() {
    super.onPause();
    // Pausing the fragment always stops playback, and it does not resume on its own.
    playback.playing = false;
    playback.updatePlayback();
  }

  @Override
  public final void onDestroyView() {
    super.onDestroyView();
    // The player is freed together with the view it drew into.
    playback.release();
  }
}
