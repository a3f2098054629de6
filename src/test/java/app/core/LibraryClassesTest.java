/*
 * Checks two library helpers: both LazyValue classes compute their value once, and CrashLogger's
 * loggable levels.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;
import app.nativesession.CrashLogger;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LibraryClassesTest {

    @Test
    public void lazyValuesRunTheirInitializerOnce() {
        // One counter is shared by both initializers, so the second sees 2 and yields "w2"; a
        // final count of 2 proves each ran exactly once despite two get calls each.
        AtomicInteger calls = new AtomicInteger();
        LazyValue<String> first = new LazyValue<>(() -> "v" + calls.incrementAndGet());
        assertEquals("v1", first.get());
        assertEquals("v1", first.get());
        util.lazy.LazyValue<String> second = new util.lazy.LazyValue<>(() -> "w" + calls.incrementAndGet());
        assertEquals("w2", second.get());
        assertEquals("w2", second.get());
        assertEquals(2, calls.get());
    }

    @Test
    public void crashLoggerLogsInfoAndAboveWhateverTheTagLevel() {
        // With the tag set to ERROR, INFO and WARN still pass but DEBUG fails; at VERBOSE, DEBUG
        // passes, so below INFO the tag's level decides.
        ShadowLog.setLoggable("FirebaseCrashlytics", Log.ERROR);
        assertTrue(CrashLogger.shared.isLoggable(Log.INFO));
        assertTrue(CrashLogger.shared.isLoggable(Log.WARN));
        assertFalse(CrashLogger.shared.isLoggable(Log.DEBUG));
        ShadowLog.setLoggable("FirebaseCrashlytics", Log.VERBOSE);
        assertTrue(CrashLogger.shared.isLoggable(Log.DEBUG));
    }
}
