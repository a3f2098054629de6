/*
 * Stands in for a NativeSessionProvider that may not exist yet. Queries go to the delegate
 * reference and fall back to false or a shared no-op session while it is null. openSession instead
 * queues a DeferredSessionOpen on the deferred provider, so opens wait for availability rather
 * than being dropped.
 */
package app.nativesession;

import registrar.DeferredRegistrar;

import callbacks.AdResultConsumer;

import android.util.Log;

import deferred.DeferredProvider;

import sessiondata.OpenSessionListener;

import java.util.concurrent.atomic.AtomicReference;

public final class DeferringSessionProvider implements NativeSessionProvider {

  public static final NoOpSession noOpSession = new NoOpSession();

  public final DeferredProvider<NativeSessionProvider> provider;

  /**
   * Starts null. Each read takes one snapshot, so the null check and the call use the same
   * delegate.
   */
  public final AtomicReference<NativeSessionProvider> delegate = new AtomicReference<>(null);

  public DeferringSessionProvider(DeferredProvider<NativeSessionProvider> provider) {
    // The provider must also be a DeferredRegistrar, since both the constructor and openSession
    // cast it.
    this.provider = provider;

    ((DeferredRegistrar) provider).whenAvailable(
        new AdResultConsumer(this, 7));
  }

  @Override
  public boolean hasSession(String sessionId) {
    NativeSessionProvider localDelegate = delegate.get();
    return localDelegate != null && localDelegate.hasSession(sessionId);
  }

  @Override
  public NativeSession getSession(String sessionId) {
    NativeSessionProvider localDelegate = delegate.get();
    return localDelegate == null ? noOpSession : localDelegate.getSession(sessionId);
  }

  @Override
  public void openSession(String sessionId, long timestamp, OpenSessionListener listener) {
    String message =
        androidx.privacysandbox.ads.adservices.java.internal.a_2.q("Deferring native open session: ", sessionId);
    // Level 2 is Log.VERBOSE.
    if (Log.isLoggable("FirebaseCrashlytics", 2)) {
      Log.v("FirebaseCrashlytics", message, null);
    }

    ((DeferredRegistrar) provider).whenAvailable(new DeferredSessionOpen(sessionId, timestamp, listener));
  }

  @Override
  public boolean isReady() {
    NativeSessionProvider localDelegate = delegate.get();
    return localDelegate != null && localDelegate.isReady();
  }

  public static final class NoOpSession implements NativeSession {}
}
