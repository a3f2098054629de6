// Stand-in for the crash reporter's instance: non-fatal reports go to the log.
package S0;

import android.util.Log;

public class e_2 {
    private static final e_2 INSTANCE = new e_2();

    public static e_2 a() {
        return INSTANCE;
    }

    /** Records a non-fatal error. */
    public void b(Throwable throwable) {
        Log.w("CrashReport", "non-fatal", throwable);
    }
}
