package app.nativesession;

import android.util.Log;

/**
 * Logging for one fixed tag, at android.util.Log levels.
 */
public final class CrashLogger {
  public static final CrashLogger shared = new CrashLogger();

  public final void logVerbose(String message) {
    if (isLoggable(Log.VERBOSE)) {
      Log.v("FirebaseCrashlytics", message, null);
    }
  }

  public final void logDebug(String message) {
    if (isLoggable(Log.DEBUG)) {
      Log.d("FirebaseCrashlytics", message, null);
    }
  }

  public final void logWarning(String message, Exception e) {
    if (isLoggable(Log.WARN)) {
      Log.w("FirebaseCrashlytics", message, e);
    }
  }

  public final boolean isLoggable(int level) {
    // INFO and higher levels are always loggable; lower ones follow the tag's log level.
    return (Log.INFO <= level) || Log.isLoggable("FirebaseCrashlytics", level);
  }
}
