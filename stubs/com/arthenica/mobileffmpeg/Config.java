// Stands in for the mobile-ffmpeg wrapper's Config: runs Debian's /usr/bin/ffmpeg and /usr/bin/ffprobe.
package com.arthenica.mobileffmpeg;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Config {
    /** The log callback: every stderr line of a run is handed to it with its level. */
    public static volatile y0.b_2 b;
    /** Exit code of the last run. */
    public static volatile int a_6;

    // "[ctx @ 0x..] [level] message": the level tag that "-loglevel level+info" adds
    private static final Pattern LEVEL_TAG = Pattern.compile(
            "^(?:\\[[^\\[\\]]+ @ 0x[0-9a-fA-F]+\\] )*\\[(panic|fatal|error|warning|info|verbose|debug|trace)\\] ?");
    private static final StringBuffer output = new StringBuffer();
    private static volatile Process running;
    private static volatile boolean cancelled;

    /** Runs ffmpeg with the given arguments and waits for it; returns (and keeps) its exit code. */
    public static int a(String[] arguments) {
        // Unlike the library, which runs FFmpeg in-process, each call starts a separate process,
        // and run's lock makes runs wait for one another.
        List<String> command = new ArrayList<>(Arrays.asList("/usr/bin/ffmpeg", "-nostdin", "-loglevel", "level+info"));
        command.addAll(Arrays.asList(arguments));
        a_6 = run(command);
        return a_6;
    }

    /** Text of the last run's log, one message a line. */
    public static String b() {
        return output.toString();
    }

    public static int nativeFFprobeExecute(String[] arguments) {
        List<String> command = new ArrayList<>();
        command.add("/usr/bin/ffprobe");
        command.addAll(Arrays.asList(arguments));
        // last, so it wins over a "-v" among the arguments
        command.addAll(Arrays.asList("-loglevel", "level+info"));
        return run(command);
    }

    /** Ends the running ffmpeg; its run then returns a non-zero code. */
    public static void nativeFFmpegCancel(long executionId) {
        // executionId is ignored: the stub ends whatever run is in progress, whereas the library
        // cancels the execution with that id.
        Process process = running;
        if (process != null) {
            cancelled = true;
            process.destroy();
            try {
                if (!process.waitFor(5, TimeUnit.SECONDS)) {
                    process.destroyForcibly().waitFor();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static synchronized int run(List<String> command) {
        output.setLength(0);
        cancelled = false;
        try {
            Process process = new ProcessBuilder(command)
                    .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")))
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                    .start();
            running = process;
            Reader err = new InputStreamReader(process.getErrorStream(), StandardCharsets.UTF_8);
            StringBuilder line = new StringBuilder();
            Level level = Level.AV_LOG_INFO;
            int ch;
            while ((ch = err.read()) != -1) {
                if (ch != '\n' && ch != '\r') {
                    line.append((char) ch);
                    continue;
                }
                if (line.length() > 0) {
                    Matcher m = LEVEL_TAG.matcher(line);
                    String text = line.toString();
                    if (m.find()) {
                        level = toLevel(m.group(1));
                        text = text.substring(m.end());
                    }
                    output.append(text).append('\n');
                    deliver(level, text + "\n");
                    line.setLength(0);
                }
            }
            int code = process.waitFor();
            // A cancelled run that still exits 0 reports 255, the code the library returns for a
            // cancelled execution.
            return cancelled && code == 0 ? 255 : code;
        } catch (IOException e) {
            output.append(e.getMessage()).append('\n');
            deliver(Level.AV_LOG_ERROR, e.getMessage() + "\n");
            return 1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return 255;
        } finally {
            running = null;
        }
    }

    private static void deliver(Level level, String text) {
        y0.b_2 callback = b;
        if (callback != null) {
            try {
                callback.a(new y0.c_2(level, text));
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    private static Level toLevel(String tag) {
        return Level.valueOf("AV_LOG_" + tag.toUpperCase(java.util.Locale.ROOT));
    }
}
