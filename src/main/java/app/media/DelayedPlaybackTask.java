/*
 * Runs a delayed job chosen by kind, so one class can serve several posted tasks. Only kind 0 does
 * anything when run.
 */
package app.media;

import app.editor.PlaybackController;

import android.view.View;

import com.telriro.ads.config.PHAdSize;

import io.reactivex.Single;

/**
 * kind 0: the editor's playback tick (reports the position, and again while it plays). create(..)
 * starts an ad load of the given size.
 */
public final class DelayedPlaybackTask implements Runnable {
    public final Object target;
    public final int kind;

    public DelayedPlaybackTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                ((PlaybackController) target).onTick();
                break;
        }
    }

    public static Single<View> create(PHAdSize size) {
        // Same as AdLoader.load: the load starts only when subscribed.
        return AdLoader.load(size);
    }
}
