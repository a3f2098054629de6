/*
 * It holds the billing client and a connected flag for an activity that receives purchase results
 * through b.
 */
package app.lib.core.ui;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.Purchase;

import java.util.List;

import d.a.a.a.d_2;
import d.a.a.a.g;

/** An activity that checks the user's purchases through the billing client. */
public abstract class BillingActivity extends AppCompatActivity implements d_2.PurchasesListener {
    public d_2 billingClient;
    /**
     * It is set true by BillingConnectionListener on a successful setup and cleared by
     * onBillingCheckFinished.
     */
    public boolean billingConnected;

    /** Handles the purchases found (or updated). */
    @Override
    public abstract void b(g billingResult, List<Purchase> purchases);

    /** The check is over: the connection is no longer needed. */
    public void onBillingCheckFinished() {
        // The null check lets the check end even when no client was made.
        if (billingClient != null) {
            billingClient.endConnection();
        }
        billingConnected = false;
    }
}
