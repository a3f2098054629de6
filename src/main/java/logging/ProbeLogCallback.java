/*
 * Receives ffmpeg log messages one at a time, queues each one's text for the caller and sets a
 * shared flag the caller can poll.
 */
package logging;

import com.arthenica.mobileffmpeg.Level;

import java.util.concurrent.LinkedBlockingQueue;

import y0.b_2;
import y0.c_2;

/**
 * Collects the log of an ffmpeg run that only reads a file's header. The run is over once ffmpeg
 * reports why it stops (an error or fatal line, e.g. "At least one output file must be
 * specified"), which sets done[0].
 */
public final class ProbeLogCallback implements b_2 {
    /**
     * A one-element array, so the caller that made it sees the flag set here.
     */
    public final boolean[] done;
    public final LinkedBlockingQueue<String> queue;

    public ProbeLogCallback(int mode, boolean[] done, LinkedBlockingQueue<String> queue) {
        this.done = done;
        this.queue = queue;
    }

    @Override
    public void a(c_2 message) {
        // Queued before the level check, so the line that ends the run is already in the queue
        // when done[0] becomes true.
        queue.add(message.c);
        if (message.b == Level.AV_LOG_ERROR || message.b == Level.AV_LOG_FATAL || message.b == Level.AV_LOG_PANIC) {
            done[0] = true;
        }
    }
}
