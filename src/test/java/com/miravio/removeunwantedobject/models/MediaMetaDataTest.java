/*
 * Makes small media files with ffmpeg in a temporary folder and reads them back through
 * MediaInfoReader: an MP4 with video and audio, a silent WebM and a single JPEG frame. A second
 * case feeds single text lines straight to setVideoDuration and setVideoRotation, with no file.
 * Runs as plain JUnit, without Robolectric.
 */
package com.miravio.removeunwantedobject.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.miravio.removeunwantedobject.TestMediaStore;
import com.miravio.removeunwantedobject.model.MediaMetaData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

import app.media.MediaInfoReader;

/** MediaInfoReader and MediaMetaData reading what Debian's ffprobe prints about files made with its ffmpeg. */
public class MediaMetaDataTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** What the app reads (MediaInfoReader, through ffprobe) from a file ffmpeg makes. */
    private MediaMetaData probe(String name, String... args) throws Exception {
        // TestMediaStore.ffmpeg writes the file under the given name and returns it, and the
        // reader is given its absolute path.
        return MediaInfoReader.readMetaData(TestMediaStore.ffmpeg(new File(tmp.getRoot(), name), args).getAbsolutePath());
    }

    @Test
    public void readsVideoAndAudioStreams() throws Exception {
        MediaMetaData mp4 = probe("clip.mp4", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25",
                "-f", "lavfi", "-i", "sine=frequency=440", "-t", "1.5", "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-metadata", "creation_time=2024-01-02T03:04:05.000000Z");
        assertEquals(320, mp4.VideoResolution.x);
        assertEquals(240, mp4.VideoResolution.y);
        // The probed duration may differ from the -t 1.5 request by up to 0.05 s.
        assertEquals(1.5f, mp4.VideoDuration, 0.05f);
        assertEquals("h264", mp4.VideoCodec);
        assertEquals("yuv420p", mp4.VideoDecodedFormat);
        assertEquals("0:0", mp4.VideoStreamIndex);
        assertEquals("25", mp4.VideoFPS);
        assertEquals("aac", mp4.AudioCodec);
        // The six fractional digits of the written creation time come back as three, with the Z
        // kept.
        assertEquals("2024-01-02T03:04:05.000Z", mp4.CreationTime);

        MediaMetaData webm = probe("clip.webm", "-f", "lavfi", "-i", "testsrc=size=176x144:rate=10",
                "-t", "1", "-c:v", "libvpx");
        assertEquals("176x144", webm.VideoResolution.toString());
        assertEquals("vp8", webm.VideoCodec);
        // 176:144 reduces by 16 to 11:9.
        assertEquals("11:9", webm.VideoDAR);
        // No audio input is given for the WebM, so no audio codec is read.
        assertNull(webm.AudioCodec);

        MediaMetaData jpg = probe("still.jpg", "-f", "lavfi", "-i", "testsrc=size=64x48", "-frames:v", "1");
        assertEquals("64x48", jpg.VideoResolution.toString());
        // A single still frame yields a resolution but a duration of 0 ms.
        assertEquals(0, jpg.VideoDurationInMillis);
    }

    @Test
    public void durationAndRotationLines() {
        MediaMetaData duration = new MediaMetaData();
        duration.setVideoDuration("  Duration: 01:01:02.50, start: 0.000000, bitrate: 148 kb/s");
        // 01:01:02.50 is 3600 + 60 + 2.5 = 3662.5 s, which is 3662500 in milliseconds.
        assertEquals(3662.5f, duration.VideoDuration, 0.001f);
        assertEquals(3662500, duration.VideoDurationInMillis);
        MediaMetaData tag = new MediaMetaData();
        tag.setVideoRotation("      rotate          : 90");
        // A rotate tag's value is taken as is.
        assertEquals(90, tag.Rotation);
        MediaMetaData matrix = new MediaMetaData();
        matrix.setVideoRotation("      displaymatrix: rotation of -90.00 degrees");
        // A display matrix angle is negated and brought into 0..359: -(-90) = 90, and -(90) = -90
        // + 360 = 270. The same object is reused, so the next line replaces this value.
        assertEquals(90, matrix.Rotation);
        matrix.setVideoRotation("      displaymatrix: rotation of 90.00 degrees");
        assertEquals(270, matrix.Rotation);
    }
}
