/*
 * Extracts media metadata by running mobile-ffmpeg and scanning its text output line by line into
 * a MediaMetaData: duration, creation time, rotation, the first video stream and the first audio
 * codec. readMetaData uses the probe entry point and falls back to readMetaDataFromLog. That
 * fallback runs ffmpeg with a log callback and collects lines through a shared queue and
 * completion flag. Both parsers apply the same first-match checks: once a field holds a
 * non-default value, later lines leave it alone. Both report failures through ErrorReporter.
 */
package app.media;

import android.util.Log;

import com.arthenica.mobileffmpeg.Config;
import com.miravio.removeunwantedobject.model.MediaMetaData;

import ffmpeg.FfmpegState;
import logging.ProbeLogCallback;
import probe.ProbeResult;
import reporting.ErrorReporter;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.LinkedBlockingQueue;

public final class MediaInfoReader {
    /**
     * Returns the parsed metadata, the result of readMetaDataFromLog when the probe fails, or null
     * when that fallback throws. A non-zero probe return code, stored in Config.a_6, counts as
     * failure, and the output is then only logged.
     */
    public static MediaMetaData readMetaData(String filename) {

        ProbeResult info;

        Config.a_6 = Config.nativeFFprobeExecute(new String[]{"-v", "info", "-hide_banner", "-i", filename});
        if (Config.a_6 == 0) {
            String ffOutput = Config.b();
            try {
                info = new ProbeResult();
                info.output = ffOutput;

            } catch (Exception e) {
                Log.e("mobile-ffmpeg", String.format("MediaInformation fromRawOutput failed."), e);
                info = null;
                e.printStackTrace();
            }
        } else {
            Log.i("mobile-ffmpeg", Config.b());
            info = null;
        }
        if (null != info) {
            MediaMetaData mi = new MediaMetaData();
            mi.CreationTime = "";
            // Lines are matched after trimming, and because the checks are chained with else-if,
            // each line feeds at most one field.
            String[] lines = info.output.split("\n");
            String line;

            int lineLen = lines.length;
            for (int i = 0; i < lineLen; i++) {
                line = lines[i];
                if (line.trim().startsWith("Duration:")) {
                    // Only the first Duration line that yields a non-zero value is kept. A zero
                    // result leaves the field open for later lines.
                    if (mi.VideoDuration == 0)
                        mi.setVideoDuration(line);

                } else if (
                        mi.CreationTime.length() == 0 &&
                                line.trim().contains("creation_time")
                ) {
                    // The value is the text after the first colon, parsed as a UTC timestamp with
                    // milliseconds and written back in the same pattern. Text that does not parse
                    // is ignored, which leaves CreationTime empty so a later creation_time line
                    // can still fill it.
                    try {
                        DateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                        iso8601Format.setTimeZone(TimeZone.getTimeZone("UTC"));
                        Date date = iso8601Format.parse(line.substring(line.indexOf(":") + 1).trim());
                        DateFormat writeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                        writeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        mi.CreationTime = writeFormat.format(date);
                    } catch (Exception e) {
                    }
                } else if (line.trim().startsWith("rotate") || line.trim().startsWith("displaymatrix")) {
                    try {
                        // Rotation is taken from a rotate or displaymatrix line only while it is
                        // still 0, and parse failures are dropped silently.
                        if (mi.Rotation == 0) {
                            mi.setVideoRotation(line);
                        }
                    } catch (Exception e) {
                    }
                } else if (line.trim().startsWith("Stream")) {

                    if (line.contains("Video:")) {
                        // Only the first video stream line fills bitrate, resolution and codec; a
                        // non-null VideoResolution marks the video stream as done.
                        if(mi.VideoResolution == null) {
                            mi.setVideoBitrate(line);
                            mi.setVideoResolutionFPSSARAndDAR(line);
                            mi.setVideoCodecAndDecodedFormat(line);
                        }
                    } else if (line.contains("Audio:") &&
                            (mi.getAudioCodec() == null || mi.getAudioCodec().length() == 0)) {
                        // Audio fields come from the first audio stream line that leaves a
                        // non-empty codec.
                        mi.setAudioBitrate(line);
                        mi.setAudioCodec(line);
                    }
                }
            }
            return mi;
        } else {
            // The report includes whether the file exists, which separates a missing path from an
            // unreadable file.
            ErrorReporter.getInstance().report(new Exception("Get meta data failed on " + filename + " Exist:" + new File(filename).exists() + " trying hard way."));
            try {
                return readMetaDataFromLog(filename);
            } catch (Exception ex) {
                ErrorReporter.getInstance().report(new Exception("Got exception while manually getting meta data from ffmpeg " + ex.getMessage()));
            }
            return null;
        }
    }

    // Runs ffmpeg with a log callback and parses the collected log lines, waiting up to about 3 seconds.
    public static MediaMetaData readMetaDataFromLog(String filename) throws Exception {
        MediaMetaData mi;
        List<String> executionArguments = new ArrayList<>();
        executionArguments.add("-hide_banner");
        executionArguments.add("-i");
        executionArguments.add(filename);
        mi = new MediaMetaData();
        mi.CreationTime = "";
        LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<>();
        boolean[] doneLoading = new boolean[]{false};
        // The callback receives the completion flag and the queue. The flag is read after the
        // polling loop and the queue is drained below, so both must be the same objects passed
        // here.
        Config.b = new ProbeLogCallback(1, doneLoading, queue);
        int result = FfmpegState.status;

        Config.a(executionArguments.toArray(new String[executionArguments.size()]));
        Date start = new Date();
        // Polls every 500 ms and stops once the flag is set or 3000 ms have passed at a check.
        // Because the sleep follows the check, the wait can reach about 3500 ms: a check at 2999
        // ms passes and then sleeps until about 3499 ms.
        while (!doneLoading[0] && ((new Date()).getTime() - start.getTime()) < 3000) {
            Thread.sleep(500);
        }
        StringBuilder sb = new StringBuilder();
        // Entries are appended as received with no separator added, so the split below breaks
        // lines only where the entries themselves contain newline characters.
        while (!queue.isEmpty()) {
            sb.append(queue.take());
        }
        String logs = sb.toString();

        if (doneLoading[0]) {
            String line = "";

            String[] lines = logs.split("\n");
            int lineLen = lines.length;
            for (int i = 0; i < lineLen; i++) {
                line = lines[i];
                if (line.trim().startsWith("Duration:")) {
                    if (mi.VideoDuration == 0)
                        mi.setVideoDuration(line);
                } else if (
                        mi.CreationTime.length() == 0 &&
                                line.trim().contains("creation_time")
                ) {

                    try {
                        DateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                        iso8601Format.setTimeZone(TimeZone.getTimeZone("UTC"));
                        Date date = iso8601Format.parse(line.substring(line.indexOf(":") + 1).trim());

                        DateFormat writeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                        writeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        mi.CreationTime = writeFormat.format(date);
                    } catch (Exception e) {
                    }

                } else if (line.trim().startsWith("rotate") || line.trim().startsWith("displaymatrix")) {
                    try {
                        if (mi.Rotation == 0) {
                            mi.setVideoRotation(line);
                        }
                    } catch (Exception e) {
                    }
                } else if (line.trim().startsWith("Stream")) {
                    if (line.contains("Video:")) {
                        if(mi.VideoResolution == null) {
                            mi.setVideoBitrate(line);
                            // Resolution is set here through setVideoResolutionSARAndDAR, whereas
                            // readMetaData calls setVideoResolutionFPSSARAndDAR.
                            mi.setVideoResolutionSARAndDAR(line);
                            mi.setVideoCodecAndDecodedFormat(line);
                        }
                    } else if (line.contains("Audio:") &&
                            (mi.AudioCodec == null || mi.AudioCodec.length() == 0)) {
                        mi.setAudioBitrate(line);
                        mi.setAudioCodec(line);
                    }
                }
            }
            return mi;
        } else {
            // When the flag was not set in time, the collected logs are reported and the model is
            // still returned, empty apart from CreationTime set to an empty string, rather than
            // null.
            ErrorReporter.getInstance().report(new Exception("Getting meta data hard way failed  " + logs));
        }
        return mi;
    }
}
