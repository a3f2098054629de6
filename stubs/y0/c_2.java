// Stands in for the mobile-ffmpeg wrapper's log message: b is the level, c the text with its line end.
package y0;

import com.arthenica.mobileffmpeg.Level;

public class c_2 {
    public final Level b;
    public final String c;

    public c_2(Level level, String text) {
        this.b = level;
        this.c = text;
    }
}
