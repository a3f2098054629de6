/*
 * When billing setup fails, it calls the activity's purchase handler with a code-3 result.
 */
package app.lib.core.ui;

import d.a.a.a.g;

/** No billing connection: the activity goes on without a purchase list (code 3, unavailable). */
public final class BillingFailedRunnable implements Runnable {
    private final BillingActivity activity;

    public BillingFailedRunnable(BillingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The purchase list is null, so b must cope with a null list.
        activity.b(new g(3), null);
    }
}
