/*
 * A plain holder; output stays null until something assigns it.
 */
package probe;

/** The raw ffprobe log of one file. */
public final class ProbeResult {
    public String output;
}
