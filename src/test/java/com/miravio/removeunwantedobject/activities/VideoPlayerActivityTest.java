/*
 * Opens the video player on a file Uri and drives it through Robolectric's shadow VideoView. The
 * test checks the Uri handed to the view, feeds a fake MediaPlayer reporting 640x360 to the
 * prepared listener, and checks the view's measurement against that aspect ratio. It then follows
 * the static playbackPosition through pause, which keeps the sought position, and through destroy
 * after finish, which clears it.
 */
package com.miravio.removeunwantedobject.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
    @Test
    public void theVideoStartsFullScreenOncePreparedAndKeepsItsPlaceWhileAway() {
        Uri clip = Uri.parse("file:///sdcard/clip.mp4");
        ActivityController<VideoPlayerActivity> controller =
                Robolectric.buildActivity(VideoPlayerActivity.class, new Intent().setData(clip)).setup();
        VideoPlayerActivity activity = controller.get();
        ShadowVideoView video = shadowOf(activity.mVideoView);
        assertEquals(clip.toString(), video.getVideoURIString());

        // The anonymous MediaPlayer subclass only supplies the video size; the START check shows
        // that the prepared callback starts playback.
        video.getOnPreparedListener().onPrepared(new MediaPlayer() {
            @Override public int getVideoWidth() { return 640; }
            @Override public int getVideoHeight() { return 360; }
        });
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        int exactly = View.MeasureSpec.EXACTLY;
        activity.mVideoView.measure(View.MeasureSpec.makeMeasureSpec(1000, exactly),
                View.MeasureSpec.makeMeasureSpec(1000, exactly));
        // Width fills the 1000 px spec and height follows the 640:360 ratio: 1000 * 360 / 640 =
        // 562.5, kept as 562.
        assertEquals(562, activity.mVideoView.getMeasuredHeight());

        activity.seekTo(1200);
        controller.pause();
        assertEquals(1200, VideoPlayerActivity.playbackPosition);
        controller.stop();
        // finish runs before destroy, so the activity is leaving for good; only after that is the
        // stored position back at 0.
        activity.finish();
        controller.destroy();
        assertEquals(0, VideoPlayerActivity.playbackPosition);
    }
}
