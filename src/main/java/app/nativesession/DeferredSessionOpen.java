/*
 * Holds the arguments of one openSession call until a deferred provider is ready, then replays
 * that call on it.
 */
package app.nativesession;

import sessiondata.OpenSessionListener;

import deferred.DeferredProvider;
import deferred.DeferredResult;

public final class DeferredSessionOpen implements DeferredProvider.DeferredListener {
    public final String sessionId;
    public final long timestamp;
    public final OpenSessionListener sessionListener;

    public DeferredSessionOpen(String sessionId, long timestamp, OpenSessionListener listener) {
        this.sessionId = sessionId;
        this.timestamp = timestamp;
        this.sessionListener = listener;
    }

    /**
     * The ready result is cast to NativeSessionProvider, so the deferred value must be one.
     */
    @Override
    public final void onReady(DeferredResult deferred) {
        ((NativeSessionProvider) deferred.get()).openSession(sessionId, timestamp, sessionListener);
    }
}
