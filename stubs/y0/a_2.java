// Stands in for the mobile-ffmpeg wrapper's loader: reading a loads the wrapper (Config).
package y0;

import com.arthenica.mobileffmpeg.Config;

public class a_2 {
    public static int a = Config.a_6;
}
