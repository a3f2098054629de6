/*
 * Drives MediaProcessingActivity and MediaProcessingService end to end under Robolectric, with
 * inputs made by ffmpeg and TestMediaStore holding the published outputs. Two shadows join the
 * pieces. RecordedWork catches the intent that the activity's enqueued job carries. PendingResults
 * turns each pending result the activity creates into a broadcast: its result code is recorded in
 * codes and then passed to onActivityResult. RecordedWork.work is read only after start, because
 * the tests rely on the activity's setup enqueuing it. process then runs that work on the test
 * thread and idles the main looper, so the queued results and screen updates land.
 */
package com.miravio.removeunwantedobject.processing;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.miravio.removeunwantedobject.R;
import com.miravio.removeunwantedobject.TestMediaStore;
import com.miravio.removeunwantedobject.activities.MediaProcessingActivity;
import com.miravio.removeunwantedobject.model.EditMediaModel;
import com.miravio.removeunwantedobject.services.MediaProcessingService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowJobScheduler;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** MediaProcessingActivity runs MediaProcessingService on a marked photo and video. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ProcessingJobTest.PendingResults.class, ProcessingJobTest.RecordedWork.class})
public class ProcessingJobTest {
    // Extra name under which the model goes into the activity and, after the edit button, comes
    // back in the result intent.
    private static final String KEY = "IntentData_Remove_UnWanted_Object";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /** MediaStore (SDK 29+), where the output is published. */
    private final TestMediaStore store = TestMediaStore.install();

    /** Robolectric makes no activity pending results: this one hands the codes to onActivityResult. */
    @Implements(Activity.class)
    public static class PendingResults extends ShadowActivity {
        /**
         * Static, so it outlives a test, and only start clears it; every delivered result code is
         * appended in order, so repeats are kept and the last entry is the final outcome.
         */
        static final ArrayList<Integer> codes = new ArrayList<>();
        @RealObject
        Activity owner;

        /**
         * Each call registers a receiver for an action unique to the request code and returns a
         * broadcast aimed at this package. The package lets the broadcast reach a receiver
         * registered as not exported. The mutable flag lets the sender fill in the extras that
         * arrive in onReceive.
         */
        @Implementation
        protected PendingIntent createPendingResult(int requestCode, Intent data, int flags) {
            String action = "pending_result." + requestCode;
            owner.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    codes.add(getResultCode());
                    callOnActivityResult(requestCode, getResultCode(), intent);
                }
            }, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
            return PendingIntent.getBroadcast(owner, requestCode, new Intent(action).setPackage(owner.getPackageName()),
                    PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_ALLOW_UNSAFE_IMPLICIT_INTENT);
        }
    }

    /** Keeps the work that JobIntentService.enqueueWork hands to the job scheduler. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class RecordedWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        static Intent work;

        @Override
        @Implementation
        public int enqueue(JobInfo job, JobWorkItem item) {
            work = item.getIntent();
            // The call through keeps Robolectric's usual scheduler bookkeeping for the job.
            return super.enqueue(job, item);
        }
    }

    // Clears codes first so a test's asserts see only this run's results.
    private MediaProcessingActivity start(EditMediaModel model) {
        PendingResults.codes.clear();
        Intent intent = new Intent().putExtra(KEY, model);
        return Robolectric.buildActivity(MediaProcessingActivity.class, intent).setup().get();
    }

    // onHandleWork runs synchronously here, so every result the service sends is already queued
    // when the looper is idled.
    private MediaProcessingActivity process(EditMediaModel model) throws Exception {
        MediaProcessingActivity screen = start(model);
        Robolectric.setupService(MediaProcessingService.class).onHandleWork(RecordedWork.work);
        shadowOf(getMainLooper()).idle();
        return screen;
    }

    @Test
    public void markedPhotoAndVideoComeOutWithoutTheirObjects() throws Exception {
        File photo = TestMediaStore.ffmpeg(tmp.newFile("photo.png"), "-f", "lavfi", "-i", Media.SQUARES, "-frames:v", "1");
        MediaProcessingActivity screen = process(Media.model(photo, 86, null));
        assertEquals(0, (int) PendingResults.codes.get(PendingResults.codes.size() - 1));
        // published in MediaStore, the local file removed
        assertEquals("!a@content://media/external/images/media/1", screen.output[0]);
        assertFalse(new File(screen.output[1]).exists());
        // output[0] holds the prefix "!a@" before the content URI, and substring(3) drops it.
        byte[] after = Media.frame(store.file(Uri.parse(screen.output[0].substring(3))), 0);
        // Both probe points are blue after processing, and restUnchanged compares the rest of the
        // frame with the input.
        assertTrue(Media.blue(after, 35, 35) && Media.blue(after, 115, 75));
        Media.restUnchanged(Media.frame(photo, 0), after);

        // the pencil stroke only for the first second
        File clip = TestMediaStore.ffmpeg(tmp.newFile("clip.mp4"), "-f", "lavfi", "-i", Media.SQUARES, "-f", "lavfi", "-i",
                "sine", "-t", "2", "-pix_fmt", "yuv420p");
        // With the range 0 to 1000, (115, 75) is blue at 0.5 s but not at 1.5 s, while (35, 35) is
        // blue in both frames.
        screen = process(Media.model(clip, 87, Media.range(0, 1000)));
        // The LinkedHashSet drops repeated codes but keeps first-seen order, so the run must
        // report 3, then 2, then 0, however often each one repeats.
        assertEquals(Arrays.asList(3, 2, 0), new ArrayList<>(new java.util.LinkedHashSet<>(PendingResults.codes)));
        File published = store.file(Uri.parse(screen.output[0].substring(3)));
        byte[] early = Media.frame(published, 0.5);
        byte[] late = Media.frame(published, 1.5);
        assertTrue(Media.blue(early, 35, 35) && Media.blue(early, 115, 75));
        assertTrue(Media.blue(late, 35, 35));
        assertFalse(Media.blue(late, 115, 75));
        Media.restUnchanged(Media.frame(clip, 0.5), early);
        assertEquals(screen.getString(R.string.media_processing_complete_title), screen.statusText.getText().toString());

        screen.editButton.performClick();
        // The edit button sets result code 94447 and returns a model whose output URI is the
        // published video without the prefix.
        assertEquals(94447, shadowOf(screen).getResultCode());
        EditMediaModel again = (EditMediaModel) shadowOf(screen).getResultIntent().getSerializableExtra(KEY);
        assertEquals("content://media/external/video/media/1", again.OutputURIStringRepresentation);
        assertEquals(87, again.MediaType);
    }

    @Test
    public void stopEndsTheRunAndDeletesThePartialOutput() throws Exception {
        // A 30-second 640x480 clip keeps the service busy long enough for stop to land mid-run.
        File clip = TestMediaStore.ffmpeg(tmp.newFile("long.mp4"), "-f", "lavfi", "-i", "testsrc=s=640x480:r=25", "-t", "30",
                "-preset", "ultrafast");
        EditMediaModel model = Media.model(clip, 87, null);
        model.EditingMedia.Width = 640;
        model.EditingMedia.Height = 480;
        MediaProcessingActivity screen = start(model);
        MediaProcessingService service = Robolectric.setupService(MediaProcessingService.class);
        // The service runs on its own thread so the test thread can press stop meanwhile.
        Thread run = new Thread(() -> service.onHandleWork(RecordedWork.work));
        run.start();
        File out = new File(model.OutputPath);
        // Polls every 20 ms until the output file has bytes or the run ends; the next assert fails
        // if the run ended first.
        while (run.isAlive() && out.length() == 0) {
            Thread.sleep(20);
        }
        assertTrue(run.isAlive());
        screen.stopButton.performClick();
        shadowOf(getMainLooper()).idle();
        // join waits at most 10 s; by then the run must have ended and the partial output must be
        // gone.
        run.join(10000);
        assertFalse(run.isAlive());
        assertFalse(out.exists());
        // A second idle delivers what the run posted while it was ending, after the first idle.
        shadowOf(getMainLooper()).idle();
        assertEquals(screen.getString(R.string.processing_stopped), screen.statusText.getText().toString());
        assertEquals("", screen.resultText.getText().toString());
    }

    @Test
    public void brokenInputEndsWithCode6() throws Exception {
        File clip = TestMediaStore.ffmpeg(tmp.newFile("clip.mp4"), "-f", "lavfi", "-i", Media.SQUARES, "-t", "2");
        File broken = new File(tmp.getRoot(), "broken.mp4");
        byte[] bytes = Files.readAllBytes(clip.toPath());
        // Keeps only the first half of the clip's bytes.
        Files.write(broken.toPath(), Arrays.copyOf(bytes, bytes.length / 2));
        MediaProcessingActivity screen = process(Media.model(broken, 87, null));
        assertEquals(6, (int) PendingResults.codes.get(PendingResults.codes.size() - 1));
        // 12: "moov atom not found"
        assertEquals(screen.getString(R.string.processing_failed, 12), screen.statusText.getText().toString());
    }
}
