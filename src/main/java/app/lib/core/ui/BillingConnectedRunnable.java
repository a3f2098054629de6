/*
 * Once connected, it queries "inapp" purchases with the activity as listener, so the results reach
 * its b method.
 */
package app.lib.core.ui;

/** Queries the user's purchases and hands them to the activity. */
public final class BillingConnectedRunnable implements Runnable {
    private final BillingActivity activity;

    public BillingConnectedRunnable(BillingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.billingClient.queryPurchases("inapp", activity);
    }
}
