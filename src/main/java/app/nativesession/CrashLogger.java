package app.nativesession;

import android.util.Log;

/**
 * Logging for one fixed tag. Levels are android.util.Log constants: 2 verbose, 3 debug, 5 warn.
 */
public final class CrashLogger {
  public static final CrashLogger shared = new CrashLogger();

  public final void logVerbose(String s) {
    if (isLoggable(2)) {
      Log.v("FirebaseCrashlytics", s, null);
    }
  }

  public final void logDebug(String s) {
    if (isLoggable(3)) {
      Log.d("FirebaseCrashlytics", s, null);
    }
  }

  public final void logWarning(String s, Exception e) {
    if (isLoggable(5)) {
      Log.w("FirebaseCrashlytics", s, e);
    }
  }

  public final boolean isLoggable(int level) {
    // INFO and higher levels are always loggable; lower ones follow the tag's log level.
    return (4 <= level) || Log.isLoggable("FirebaseCrashlytics", level);
  }
}
