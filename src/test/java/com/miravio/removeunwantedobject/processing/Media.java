/*
 * Shared helpers for the processing tests: they read decoded frames through the system ffmpeg
 * binary, check pixels in the fixed 160x120 test picture, and build an EditMediaModel whose two
 * marks cover the two squares drawn by SQUARES. Frames are raw rgb24, three bytes per pixel in row
 * order, which is how rgb, blue and restUnchanged index into them.
 */
package com.miravio.removeunwantedobject.processing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.miravio.removeunwantedobject.model.EditMediaModel;
import com.miravio.removeunwantedobject.model.FilterDuration;
import com.miravio.removeunwantedobject.model.RemoveObjectsModel;
import com.miravio.removeunwantedobject.model.SerializablePath;
import com.miravio.removeunwantedobject.model.SerializableRect;
import com.miravio.removeunwantedobject.model.gallery.VisualMediaModel;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import app.media.MediaUtils;

/**
 * Test media made with Debian's ffmpeg: a blue 160x120 picture with a red square at 20,20 and a
 * yellow one at 100,60 (30 px each); the marks of a model cover them.
 */
final class Media {
    static final int W = 160, H = 120;
    static final String SQUARES = "color=c=blue:s=160x120:r=10,drawbox=x=20:y=20:w=30:h=30:color=red:t=fill,"
            + "drawbox=x=100:y=60:w=30:h=30:color=yellow:t=fill";

    /** The frame at t seconds as rgb24 bytes. */
    static byte[] frame(File media, double t) throws Exception {
        // Seeks to t seconds, decodes one frame and writes it raw to standard output, so stdout
        // holds exactly the frame and only errors are logged.
        Process p = new ProcessBuilder("/usr/bin/ffmpeg", "-loglevel", "error", "-ss", String.valueOf(t), "-i",
                media.getAbsolutePath(), "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "rgb24", "-").start();
        try (InputStream in = p.getInputStream()) {
            byte[] rgb = in.readAllBytes();
            // A full frame is 160 * 120 * 3 = 57600 bytes; any other length means the decode
            // failed or the picture size changed.
            assertEquals(W * H * 3, rgb.length);
            return rgb;
        }
    }

    static int[] rgb(byte[] frame, int x, int y) {
        // Row-major index: pixel 10,2 starts at (2 * 160 + 10) * 3 = 990, and & 255 turns the
        // signed bytes into 0 to 255.
        int i = (y * W + x) * 3;
        return new int[]{frame[i] & 255, frame[i + 1] & 255, frame[i + 2] & 255};
    }

    static boolean blue(byte[] frame, int x, int y) {
        int[] c = rgb(frame, x, y);
        // Wide thresholds, so colours shifted by encoding still count as blue.
        return c[0] < 60 && c[1] < 60 && c[2] > 180;
    }

    /** Pixels more than 4 px away from both squares are as they were. */
    static void restUnchanged(byte[] before, byte[] after) {
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                // Skips x 11 to 59, y 11 to 59 around the red square and x 91 to 139, y 51 to 99
                // around the yellow one; every other pixel may differ by at most 15 in each
                // channel.
                if ((x > 10 && x < 60 && y > 10 && y < 60) || (x > 90 && x < 140 && y > 50 && y < 100)) {
                    continue;
                }
                for (int c = 0; c < 3; c++) {
                    int i = (y * W + x) * 3 + c;
                    assertTrue("pixel " + x + "," + y, Math.abs((before[i] & 255) - (after[i] & 255)) < 16);
                }
            }
        }
    }

    /** A rectangle over the red square and a pencil stroke (closed) around the yellow one. */
    static EditMediaModel model(File input, int mediaType, FilterDuration pencilRange) {
        EditMediaModel m = new EditMediaModel();
        m.MediaType = mediaType;
        m.EditingMedia = new VisualMediaModel(input.getName(), input.getAbsolutePath(), 0, mediaType);
        m.EditingMedia.Width = W;
        m.EditingMedia.Height = H;
        // Type 87 gets a 2000 ms duration; every other type gets 0.
        m.EditingMedia.setDurationInMillis(mediaType == 87 ? 2000 : 0);
        // The output goes to the media directory for the type, under the input's file name.
        m.OutputPath = new File(MediaUtils.getMediaDirectory(mediaType), input.getName()).getAbsolutePath();
        RemoveObjectsModel rect = new RemoveObjectsModel();
        rect.Id = 1;
        // 14 to 56 covers the red square at 20 to 50 with 6 px to spare on each side; the pencil
        // path 94 to 136 does the same for the yellow square at 100 to 130.
        rect.AreaToDelogo = new SerializableRect(14, 14, 56, 56);
        RemoveObjectsModel pencil = new RemoveObjectsModel();
        pencil.Id = 2;
        pencil.PathToRemoveLogo = path(94, 54, 136, 96);
        // Without a range, the pencil mark keeps the FilterDuration it was created with.
        if (pencilRange != null) {
            pencil.FilterDuration = new ArrayList<>(Arrays.asList(pencilRange));
        }
        m.RemoveObjectModels = new ArrayList<>(Arrays.asList(rect, pencil));
        return m;
    }

    static SerializablePath path(float left, float top, float right, float bottom) {
        // A closed rectangle traced clockwise from the top-left corner.
        SerializablePath p = new SerializablePath();
        p.moveTo(left, top);
        p.lineTo(right, top);
        p.lineTo(right, bottom);
        p.lineTo(left, bottom);
        p.close();
        return p;
    }

    static FilterDuration range(long start, long end) {
        FilterDuration d = new FilterDuration();
        d.StartTime = start;
        d.EndTime = end;
        return d;
    }
}
