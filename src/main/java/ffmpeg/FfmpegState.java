/*
 * One shared static status value, assigned when the class is initialized.
 */
package ffmpeg;

/** Reading status loads the FFmpeg wrapper before a run. */
public final class FfmpegState {
    public static int status = y0.a_2.a;
}
