/*
 * Builds a summary of a media file from ffprobe text, with a caller passing each relevant line to
 * the setter for that field. Each setter searches for its value with a regular expression and
 * leaves the field unchanged when nothing matches, except SAR and DAR, which become null. For
 * stream lines, streamDetails cuts off everything up to "Video:" or "Audio:", and splitTopLevel
 * breaks the rest at commas that are not inside brackets.
 */
package com.miravio.removeunwantedobject.model;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What ffprobe prints about a file, read line by line by MediaInfoReader. Lines look like
 * "  Duration: 00:00:12.50, start: 0.000000, bitrate: 148 kb/s" and
 * "  Stream #0:0[0x1](und): Video: h264 (High) (avc1 / 0x31637661), yuv420p(progressive),
 * 1280x720 [SAR 1:1 DAR 16:9], 58 kb/s, 25 fps, 25 tbr, 12800 tbn (default)".
 */
@Keep
public class MediaMetaData {
    private static final Pattern DURATION = Pattern.compile("Duration:\\s*(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    /**
     * The leading [1-9] and the word boundaries keep hex tags such as "0x31637661" from matching,
     * so "1280x720" is the first match.
     */
    private static final Pattern RESOLUTION = Pattern.compile("\\b([1-9]\\d*)x([1-9]\\d*)\\b");
    private static final Pattern BITRATE = Pattern.compile("(\\d+(?:\\.\\d+)?) kb/s");
    /**
     * The optional k also accepts counts printed in thousands, such as "1k fps".
     */
    private static final Pattern FPS = Pattern.compile("(\\d+(?:\\.\\d+)?k?) fps");
    private static final Pattern SAR = Pattern.compile("SAR (\\d+:\\d+)");
    private static final Pattern DAR = Pattern.compile("DAR (\\d+:\\d+)");
    private static final Pattern STREAM_INDEX = Pattern.compile("Stream #(\\d+:\\d+)");
    private static final Pattern ROTATION = Pattern.compile("(-?\\d+(?:\\.\\d+)?)");

    /** Coded width and height; null until a video stream line was read. */
    public SerializablePoint VideoResolution;
    /** Seconds. */
    public float VideoDuration;
    public long VideoDurationInMillis;
    public String VideoCodec;
    public String VideoDecodedFormat;
    public String VideoBitrate;
    public String VideoFPS;
    public String VideoSAR;
    public String VideoDAR;
    /** "0:0" style index of the video stream; null when there is none. */
    public String VideoStreamIndex;
    public String AudioCodec;
    public String AudioBitrate;
    /** Clockwise degrees to turn the picture for display, 0..270. */
    public int Rotation;
    public String CreationTime;

    public void setVideoDuration(String line) {
        Matcher m = DURATION.matcher(line);
        if (m.find()) {
            // "00:00:12.50" gives 12.5 seconds here and 12500 ms below; the milliseconds use a
            // double for the seconds part.
            VideoDuration = Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60
                    + Float.parseFloat(m.group(3));
            VideoDurationInMillis = (long) (Integer.parseInt(m.group(1)) * 3600000L
                    + Integer.parseInt(m.group(2)) * 60000L + Double.parseDouble(m.group(3)) * 1000);
        }
    }

    /**
     * Reads "rotate : 90" (a clockwise tag) or "displaymatrix: rotation of -90.00 degrees" (a
     * counter-clockwise angle, so -90 there is 90 here).
     */
    public void setVideoRotation(String line) {
        int colon = line.indexOf(':');
        // Only the part after the first colon is searched, so digits in the key do not match;
        // "displaymatrix: rotation of -90.00 degrees" yields -90.00.
        Matcher m = ROTATION.matcher(colon >= 0 ? line.substring(colon + 1) : line);
        if (m.find()) {
            // Rounded to whole degrees, so -90.00 becomes -90 and then, negated, 90.
            int degrees = Math.round(Float.parseFloat(m.group(1)));
            if (line.contains("displaymatrix")) {
                degrees = -degrees;
            }
            // Brings any value into 0..359: a tag of -90 becomes 270, and 450 becomes 90.
            Rotation = ((degrees % 360) + 360) % 360;
        }
    }

    public void setVideoBitrate(String line) {
        // Group 0 keeps the unit, so the value is "58 kb/s" rather than "58".
        VideoBitrate = find(BITRATE, streamDetails(line, "Video:"), 0);
    }

    public void setVideoResolutionFPSSARAndDAR(String line) {
        setVideoResolutionSARAndDAR(line);
        String fps = find(FPS, streamDetails(line, "Video:"), 1);
        // FPS keeps its earlier value when this line has none.
        if (fps != null) {
            VideoFPS = fps;
        }
    }

    public void setVideoResolutionSARAndDAR(String line) {
        String details = streamDetails(line, "Video:");
        Matcher m = RESOLUTION.matcher(details);
        if (m.find()) {
            VideoResolution = new SerializablePoint(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
        }
        // Missing SAR or DAR sets the field to null, overwriting any earlier value.
        VideoSAR = find(SAR, details, 1);
        VideoDAR = find(DAR, details, 1);
    }

    /** Codec name ("h264") and pixel format ("yuv420p"); also notes the stream index. */
    public void setVideoCodecAndDecodedFormat(String line) {
        VideoStreamIndex = find(STREAM_INDEX, line, 1);
        // "h264 (High) (avc1 / 0x31637661), yuv420p(progressive), ..." splits into "h264 (High)
        // (avc1 / 0x31637661)" and "yuv420p(progressive)" first.
        ArrayList<String> parts = splitTopLevel(streamDetails(line, "Video:"));
        if (parts.size() > 0) {
            VideoCodec = firstWord(parts.get(0));
        }
        if (parts.size() > 1) {
            // Dropping everything from the first parenthesis turns "yuv420p(progressive)" into
            // "yuv420p".
            VideoDecodedFormat = firstWord(parts.get(1).split("\\(")[0]);
        }
    }

    public void setAudioBitrate(String line) {
        AudioBitrate = find(BITRATE, streamDetails(line, "Audio:"), 0);
    }

    public void setAudioCodec(String line) {
        ArrayList<String> parts = splitTopLevel(streamDetails(line, "Audio:"));
        if (parts.size() > 0) {
            AudioCodec = firstWord(parts.get(0));
        }
    }

    public String getAudioCodec() {
        return AudioCodec;
    }

    private static String streamDetails(String line, String kind) {
        int i = line.indexOf(kind);
        // When the marker is missing, the whole line is searched instead.
        return i >= 0 ? line.substring(i + kind.length()).trim() : line;
    }

    private static String find(Pattern pattern, String text, int group) {
        Matcher m = pattern.matcher(text);
        return m.find() ? m.group(group) : null;
    }

    private static String firstWord(String text) {
        String t = text.trim();
        int space = t.indexOf(' ');
        // A leading space cannot occur after trim, so space > 0 means a word followed by more
        // text.
        return space > 0 ? t.substring(0, space) : t;
    }

    /** Splits on commas that are not inside parentheses or brackets. */
    private static ArrayList<String> splitTopLevel(String text) {
        ArrayList<String> parts = new ArrayList<>();
        int depth = 0;
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '(' || c == '[') {
                depth++;
            } else if (c == ')' || c == ']') {
                // Depth counts () and [] together, so a pixel format such as "yuv420p(tv, bt709)"
                // stays in one part.
                depth--;
            } else if (c == ',' && depth == 0) {
                parts.add(text.substring(start, i).trim());
                start = i + 1;
            }
        }
        // The text after the last comma is always added, so the list always has at least one
        // element.
        parts.add(text.substring(start).trim());
        return parts;
    }

    @Override
    public String toString() {
        return "Duration:" + VideoDuration + " Resolution:" + VideoResolution + " Rotation:" + Rotation
                + " VideoCodec:" + VideoCodec + " Format:" + VideoDecodedFormat + " VideoBitrate:" + VideoBitrate
                + " FPS:" + VideoFPS + " SAR:" + VideoSAR + " DAR:" + VideoDAR + " VideoStream:" + VideoStreamIndex
                + " AudioCodec:" + AudioCodec + " AudioBitrate:" + AudioBitrate + " CreationTime:" + CreationTime;
    }
}
