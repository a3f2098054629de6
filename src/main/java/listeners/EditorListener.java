package listeners;

import com.miravio.removeunwantedobject.model.gallery.VisualMediaModel;

/**
 * What an editor fragment (image or video) reports to the activity that hosts it.
 */
public interface EditorListener {
    /** The media is shown; its duration may now be known. */
    void onMediaLoaded(VisualMediaModel media);

    /** The media view got a new size or place. */
    void onMediaLayoutChanged();

    /** The video is at this playback position (ms). */
    void onPlaybackPosition(long playbackPosition);
}
