/*
 * Contract for finding, checking and opening native sessions by id, plus a readiness check.
 */
package app.nativesession;

import sessiondata.OpenSessionListener;

public interface NativeSessionProvider {
  boolean hasSession(String sessionId);

  NativeSession getSession(String sessionId);

  void openSession(String sessionId, long timestamp, OpenSessionListener listener);

  boolean isReady();
}
