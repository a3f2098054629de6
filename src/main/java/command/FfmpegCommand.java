/*
 * Mutable description of one FFmpeg run, plus the code that turns it into an argument list. A
 * caller creates a Builder, which owns the FfmpegCommand. After a failed attempt the fields
 * (encoder, even-dimension flag, stream copy, queue size and so on) are changed and buildArguments
 * is called again, reading only the current state. Arguments always come out in a fixed order: the
 * overwrite flag and input, one -vf chain, audio copy, video encoder, muxing queue, -update,
 * -vsync, then the output path last.
 */
package command;

import android.graphics.RectF;

import com.miravio.removeunwantedobject.model.FilterItem;
import com.miravio.removeunwantedobject.model.MediaMetaData;
import com.miravio.removeunwantedobject.model.SerializablePoint;

import java.util.ArrayList;
import java.util.Locale;

/**
 * One FFmpeg job. The log handler changes these fields after a failed attempt; the Builder turns
 * them into the arguments of the next one.
 */
public final class FfmpegCommand {
    public final String inputPath;
    public final int mediaType;
    /**
     * Used as the scale target only when logoMask is null; otherwise the mask's own size wins.
     */
    public final SerializablePoint userSelectedResolution;
    public String outputPath;
    /**
     * Null counts as having audio when choosing audio stream copy.
     */
    public MediaMetaData mediaMetaData;
    /** Filter items in final-resolution coordinates, and that resolution. */
    public LogoMask logoMask;
    /**
     * Trims odd widths and heights down by one, both for the scale target and for crop sizes; with
     * no known size it asks FFmpeg to truncate the input size instead.
     */
    public boolean forceEvenDimensions;
    /**
     * Allows -c:a copy for media type 87; clearing it makes FFmpeg re-encode the audio.
     */
    public boolean allowStreamCopy = true;
    /** null keeps the output container's default encoder. */
    public String videoEncoder;
    public boolean updateOption;
    public boolean variableFrameRate;
    /** Noted by the log handler ("Filter split: .. unconnected output"); the chain built here has no split. */
    public ArrayList<Integer> unconnectedSplitOutputs;

    public FfmpegCommand(String inputPath, String outputPath, int mediaType, int rotation, SerializablePoint userSelectedResolution) {
        this.inputPath = inputPath;
        this.outputPath = outputPath;
        this.mediaType = mediaType;
        // rotation needs nothing here: FFmpeg turns the picture upright itself (autorotate), so
        // it already has the final resolution's orientation when the filters see it
        this.userSelectedResolution = userSelectedResolution;
    }

    public static final class Builder {
        public final FfmpegCommand command;
        /** Raised by 1024 after each "Too many packets buffered"; 0 leaves FFmpeg's default. */
        public int maxMuxingQueueSize;

        public Builder(String inputPath, String outputPath, int mediaType, int rotation, SerializablePoint userSelectedResolution) {
            command = new FfmpegCommand(inputPath, outputPath, mediaType, rotation, userSelectedResolution);
        }

        /**
         * The arguments for one attempt, built from the command as it is now (no side effects).
         * The picture is scaled to the final resolution first, so every crop, delogo rectangle
         * and removelogo mask is in that frame; a timed item is enabled only within its range.
         */
        public ArrayList<String> buildArguments() {
            FfmpegCommand c = command;
            ArrayList<String> args = new ArrayList<>();
            args.add("-y");
            args.add("-i");
            args.add(c.inputPath);

            int width = 0;
            int height = 0;
            if (c.logoMask != null) {
                width = c.logoMask.width;
                height = c.logoMask.height;
            } else if (c.userSelectedResolution != null) {
                width = c.userSelectedResolution.x;
                height = c.userSelectedResolution.y;
            }
            if (c.forceEvenDimensions) {
                // Example: 1281 x 721 becomes 1280 x 720.
                width -= width % 2;
                height -= height % 2;
            }
            ArrayList<String> filters = new ArrayList<>();
            // A zero side, with neither a mask nor a selected resolution, skips the fixed-size
            // scale.
            if (width > 0 && height > 0) {
                filters.add("scale=" + width + ":" + height);
            } else if (c.forceEvenDimensions) {
                filters.add("scale=trunc(iw/2)*2:trunc(ih/2)*2");
            }
            if (c.logoMask != null) {
                for (FilterItem item : c.logoMask.filterItems) {
                    String filter;
                    // Each item yields at most one filter: a crop area wins over a delogo area,
                    // which wins over a mask file, and an item with none of them is skipped.
                    if (item.cropArea != null) {
                        RectF r = item.cropArea;
                        int w = Math.round(r.width());
                        int h = Math.round(r.height());
                        if (c.forceEvenDimensions) {
                            w -= w % 2;
                            h -= h % 2;
                        }
                        filter = "crop=" + w + ":" + h + ":" + Math.round(r.left) + ":" + Math.round(r.top);
                    } else if (item.area != null) {
                        // delogo needs the area strictly inside the frame: x, y >= 1 and
                        // x + w <= width - 1, y + h <= height - 1
                        RectF r = item.area;
                        // Example at 1280 x 720: the area 0,5 to 1280,100 gives x 1, y 5, w 1279
                        // cut to 1278 (1280 - 1 - 1), and h 95. Clamping to the frame happens only
                        // when the frame size is known.
                        int x = Math.max(1, Math.round(r.left));
                        int y = Math.max(1, Math.round(r.top));
                        int w = Math.round(r.right) - x;
                        int h = Math.round(r.bottom) - y;
                        if (width > 0 && height > 0) {
                            w = Math.min(w, width - 1 - x);
                            h = Math.min(h, height - 1 - y);
                        }
                        // An area that collapses after clamping is dropped rather than passed to
                        // delogo.
                        if (w < 1 || h < 1) {
                            continue;
                        }
                        filter = "delogo=x=" + x + ":y=" + y + ":w=" + w + ":h=" + h;
                    } else if (item.maskPath != null) {
                        filter = "removelogo=f='" + item.maskPath + "'";
                    } else {
                        continue;
                    }
                    // Times are in milliseconds, and both zero means the filter runs for the whole
                    // clip. 1500 to 4000 becomes between(t,1.500,4.000); Locale.US keeps the
                    // decimal point whatever the device language.
                    if (item.startTime != 0 || item.endTime != 0) {
                        filter += String.format(Locale.US, ":enable='between(t,%.3f,%.3f)'",
                                item.startTime / 1000.0, item.endTime / 1000.0);
                    }
                    filters.add(filter);
                }
            }
            if (!filters.isEmpty()) {
                args.add("-vf");
                // Filters are joined with commas into one linear chain, applied in list order.
                args.add(String.join(",", filters));
            }
            // Audio is copied only for media type 87, only while stream copy is allowed, and only
            // when the metadata is unknown or names an audio codec.
            if (c.mediaType == 87 && c.allowStreamCopy && (c.mediaMetaData == null || c.mediaMetaData.AudioCodec != null)) {
                args.add("-c:a");
                args.add("copy");
            }
            if (c.videoEncoder != null) {
                args.add("-c:v");
                args.add(c.videoEncoder);
            }
            if (maxMuxingQueueSize > 0) {
                args.add("-max_muxing_queue_size");
                args.add(String.valueOf(maxMuxingQueueSize));
            }
            if (c.updateOption) {
                args.add("-update");
                args.add("1");
            }
            if (c.variableFrameRate) {
                args.add("-vsync");
                args.add("2");
            }
            // FFmpeg takes the output path last; the leading -y lets it overwrite an existing
            // file.
            args.add(c.outputPath);
            return args;
        }
    }
}
