/*
 * Holds a mode, a target and an int value so that run can act on them later. Mode 0 shows target
 * as toast text with value as the Toast duration and keeps the Toast in the application
 * singleton's toast field; any other mode passes target and value to ToastHandler.dispatch.
 */
package app.media;

import android.widget.Toast;

import com.miravio.removeunwantedobject.RemoveUnwantedApplication;

public final class ToastDispatchRunnable implements Runnable {
    public final int mode;
    public final Object target;
    /**
     * The Toast duration for mode 0, or the argument passed on to ToastHandler.dispatch for any
     * other mode.
     */
    public final int value;

    public ToastDispatchRunnable(int value, int mode, Object target) {
        this.mode = mode;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // Each mode-0 run replaces the Toast stored on the application with the new one
                // before showing it.
                RemoveUnwantedApplication.getInstance().toast = Toast.makeText(RemoveUnwantedApplication.getInstance(), (String) this.target, this.value);
                RemoveUnwantedApplication.getInstance().toast.show();
                return;
            default:
                ui.ViewHelpers.ToastHandler.dispatch((ui.ViewHelpers.ToastHandler) this.target, this.value);
                return;
        }
    }
}
