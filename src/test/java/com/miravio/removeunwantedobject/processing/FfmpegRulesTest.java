/*
 * Checks three parts of the processing code: how an FfmpegCommand.Builder turns its command
 * settings into an FFmpeg argument list, how FfmpegLogHandler reacts to single error lines by
 * setting resultCode and changing the job for the next attempt, and how buildFilterAreas splits a
 * drawn path that touches the frame edge. The log test shares one service and one Builder across
 * all its lines, so each expectation there builds on the state left by the lines before it.
 */
package com.miravio.removeunwantedobject.processing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;

import com.arthenica.mobileffmpeg.Level;
import com.miravio.removeunwantedobject.model.EditMediaModel;
import com.miravio.removeunwantedobject.model.FilterItem;
import com.miravio.removeunwantedobject.model.MediaMetaData;
import com.miravio.removeunwantedobject.model.RemoveObjectsModel;
import com.miravio.removeunwantedobject.model.SerializablePoint;
import com.miravio.removeunwantedobject.model.SerializableRect;
import com.miravio.removeunwantedobject.services.MediaProcessingService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import command.FfmpegCommand;
import command.LogoMask;
import y0.c_2;

/** The FFmpeg arguments, the log handler's codes and retry changes, and the edge split of paths. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FfmpegRulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static ArrayList<FilterItem> items(FilterItem... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    @Test
    public void argumentsScaleFirstThenCropDelogoAndTimedMasks() {
        FfmpegCommand.Builder video = new FfmpegCommand.Builder("in.mp4", "out.mp4", 87, 0, null);
        FilterItem area = new FilterItem();
        area.area = new SerializableRect(0, 10, 200, 50);
        FilterItem mask = new FilterItem();
        mask.maskPath = "/m/cahceg0";
        mask.startTime = 1500;
        mask.endTime = 3000;
        // With forceEvenDimensions the 161x121 frame is scaled to 160:120 first; the area from
        // 0,10 to 200,50 is then clamped into that frame, x 0 raised to 1 and right 200 cut to
        // 159, giving w=158 and h=40, and the mask's 1500 to 3000 ms appear as seconds in
        // between(t,1.500,3.000).
        video.command.logoMask = new LogoMask(items(area, mask), 161, 121);
        video.command.forceEvenDimensions = true;
        List<String> vf = Arrays.asList("-y", "-i", "in.mp4", "-vf",
                "scale=160:120,delogo=x=1:y=10:w=158:h=40,removelogo=f='/m/cahceg0':enable='between(t,1.500,3.000)'");
        ArrayList<String> expected = new ArrayList<>(vf);
        // While stream copy is allowed, audio is copied with -c:a copy.
        expected.addAll(Arrays.asList("-c:a", "copy", "out.mp4"));
        assertEquals(expected, video.buildArguments());

        // Disabling stream copy drops -c:a copy; encoder, muxing queue size, update flag and
        // variable frame rate then follow -vf in that order.
        video.command.allowStreamCopy = false;
        video.command.videoEncoder = "libx264";
        video.maxMuxingQueueSize = 2048;
        video.command.updateOption = true;
        video.command.variableFrameRate = true;
        expected = new ArrayList<>(vf);
        expected.addAll(Arrays.asList("-c:v", "libx264", "-max_muxing_queue_size", "2048", "-update", "1", "-vsync", "2",
                "out.mp4"));
        assertEquals(expected, video.buildArguments());

        FfmpegCommand.Builder photo = new FfmpegCommand.Builder("in.png", "out.png", 86, 0, new SerializablePoint(320, 240));
        FilterItem crop = new FilterItem();
        // Crop width and height are right minus left and bottom minus top, 100 and 50, followed by
        // the top-left corner 10 and 20.
        crop.cropArea = new SerializableRect(10, 20, 110, 70);
        photo.command.logoMask = new LogoMask(items(crop), 320, 240);
        assertEquals(Arrays.asList("-y", "-i", "in.png", "-vf", "scale=320:240,crop=100:50:10:20", "out.png"),
                photo.buildArguments());
    }

    private static void line(MediaProcessingService.FfmpegLogHandler handler, String text) {
        // Clears failureSeen before every line and passes the text, newline-terminated, at
        // AV_LOG_ERROR level to the handler's a call, so each line starts from the same flag.
        handler.failureSeen = false;
        handler.a(new c_2(Level.AV_LOG_ERROR, text + "\n"));
    }

    @Test
    public void logHandlerSetsResultCodesAndChangesTheNextAttempt() throws Exception {
        MediaProcessingService s = Robolectric.setupService(MediaProcessingService.class);
        s.outputLog = new StringBuffer();
        s.editRequest = new EditMediaModel();
        s.editRequest.OutputPath = tmp.newFile("clip.mp4").getAbsolutePath();
        s.mediaMetaData = new MediaMetaData();
        s.mediaMetaData.AudioCodec = "aac";
        s.editJob = new FfmpegCommand.Builder("in.mp4", s.editRequest.OutputPath, 87, 0, null);
        FilterItem area = new FilterItem();
        area.area = new SerializableRect(0, 0, 170, 130);
        // The 170x130 area overflows the 160x120 frame, which the first log line below must bring
        // back inside.
        s.editJob.command.logoMask = new LogoMask(items(area), 160, 120);
        MediaProcessingService.FfmpegLogHandler h = s.new FfmpegLogHandler();

        line(h, "Logo area is outside of the frame.");
        // The area is clamped in place to 1,1 through 158,118: one pixel in from the left and top,
        // two from the right and bottom.
        assertEquals(new RectF(1, 1, 158, 118), new RectF(area.area));
        line(h, "Error while opening encoder for output stream #0:1 - maybe incorrect parameters");
        assertEquals(2, s.resultCode);
        line(h, "width not divisible by 2 (161x120)");
        assertEquals(22, s.resultCode);
        assertTrue(s.editJob.command.forceEvenDimensions);
        line(h, "Too many packets buffered for output stream 0:1.");
        line(h, "Too many packets buffered for output stream 0:1.");
        // Checked only after the second identical line, so the test does not rely on a single line
        // to set 2048.
        assertEquals(2048, s.editJob.maxMuxingQueueSize);
        line(h, "w/h must be a multiple of 4");
        // The first multiple-of-4 line sets code 4 and switches the encoder to libx264; the second
        // moves on to code 16, so a repeated message changes the outcome.
        assertEquals(4, s.resultCode);
        assertEquals("libx264", s.editJob.command.videoEncoder);
        line(h, "w/h must be a multiple of 4");
        assertEquals(16, s.resultCode);
        line(h, "Bitrate 10 is extremely low, maybe you mean 10k");
        assertEquals(14, s.resultCode);
        line(h, "moov atom not found");
        assertEquals(12, s.resultCode);
        line(h, "in.mp4: No such file or directory");
        assertEquals(13, s.resultCode);

        // A too-long file name makes the handler choose a different output name in the same folder
        // with the same extension, and write it to both the request and the command.
        String before = s.editRequest.OutputPath;
        line(h, "clip.mp4: File name too long");
        assertEquals(25, s.resultCode);
        assertNotEquals(before, s.editJob.command.outputPath);
        assertEquals(s.editRequest.OutputPath, s.editJob.command.outputPath);
        assertEquals(new File(before).getParent(), new File(s.editRequest.OutputPath).getParent());
        assertTrue(s.editRequest.OutputPath.endsWith(".mp4"));
    }

    @Test
    public void pathsTouchingTheFrameEdgeAreSplitIntoEdgeRectanglesAndTheRest() throws Exception {
        // Starts from Media.model and turns its rectangle mark into a path on the left edge, x 0
        // to 30, beside the second path at x 60 to 90, both spanning y 40 to 80.
        EditMediaModel m = Media.model(tmp.newFile("photo.png"), 86, null);
        RemoveObjectsModel edge = m.RemoveObjectModels.get(0);
        edge.AreaToDelogo = null;
        edge.PathToRemoveLogo = Media.path(0, 40, 30, 80);
        m.RemoveObjectModels.get(1).PathToRemoveLogo = Media.path(60, 40, 90, 80);
        MediaProcessingService s = Robolectric.setupService(MediaProcessingService.class);
        s.editRequest = m;

        ArrayList<FilterItem> filter = s.buildFilterAreas(m);
        // the left strip becomes a delogo rectangle widened 5 px into the frame; both paths, the
        // edge one without its strip, go into one mask
        assertEquals(2, filter.size());
        // Entry 0 holds the mask and entry 1 the new edge rectangle, spanning x 0 to 10 over the
        // path's y range 40 to 80.
        assertEquals(new RectF(0, 40, 10, 80), new RectF(filter.get(1).area));
        byte[] png = Files.readAllBytes(new File(filter.get(0).maskPath).toPath());
        Bitmap mask = BitmapFactory.decodeByteArray(png, 0, png.length);
        // At y 60: x 2 lies in the strip and stays transparent, x 20 is in the rest of the edge
        // path and opaque white (-1), x 45 is between the paths and transparent, and x 75 is
        // inside the second path and white.
        assertEquals(0, mask.getPixel(2, 60) >>> 24);
        assertEquals(-1, mask.getPixel(20, 60));
        assertEquals(0, mask.getPixel(45, 60) >>> 24);
        assertEquals(-1, mask.getPixel(75, 60));
        // the new rectangle and path models each get an id of their own
        HashSet<Integer> ids = new HashSet<>();
        for (RemoveObjectsModel o : m.RemoveObjectModels) {
            ids.add(o.Id);
        }
        // Equal sizes mean that, after the split added entries, no two models share an Id.
        assertEquals(m.RemoveObjectModels.size(), ids.size());
    }
}
