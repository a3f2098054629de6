/*
 * It forwards the billing setup result, where code 0 marks the activity connected and runs
 * onSuccess.
 */
package app.lib.core.ui;

import d.a.a.a.d_2;
import d.a.a.a.g;

/** Runs onSuccess once the billing client is connected, else onError (when given). */
public final class BillingConnectionListener implements d_2.ConnectionListener {
    private final BillingActivity activity;
    private final Runnable onSuccess;
    private final Runnable onError;

    public BillingConnectionListener(BillingActivity activity, Runnable onSuccess, Runnable onError) {
        this.activity = activity;
        this.onSuccess = onSuccess;
        this.onError = onError;
    }

    @Override
    public void onSetupFinished(g result) {
        if (result.a == 0) {
            // The flag is set before onSuccess, so that code already sees the connection.
            activity.billingConnected = true;
            onSuccess.run();
        } else if (onError != null) {
            onError.run();
        }
    }
}
