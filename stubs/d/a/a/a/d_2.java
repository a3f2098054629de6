// Stand-in for the billing library's client: no store behind it, so nothing is ever bought.
package d.a.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

public class d_2 {

    public interface ConnectionListener {
        void onSetupFinished(g result);
    }

    public interface PurchasesListener {
        void b(g result, List<Purchase> purchases);
    }

    public interface AcknowledgeListener {
        void onAcknowledged(g result);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * All three arguments are ignored, so the updates listener is never called; the real billing
     * client calls it on purchase updates.
     */
    public d_2(Object params, Context context, PurchasesListener updatesListener) {
    }

    /** Starts the connection; the answer arrives on the main thread. */
    public void c(ConnectionListener listener) {
        handler.post(() -> listener.onSetupFinished(new g(0)));
    }

    /** Answers an empty list: the stand-in store holds no purchase. */
    public void queryPurchases(String type, PurchasesListener listener) {
        handler.post(() -> listener.b(new g(0), new ArrayList<>()));
    }

    /** Answers 8 (item not owned): nothing was bought in the stand-in store. */
    public void acknowledge(String token, AcknowledgeListener listener) {
        handler.post(() -> listener.onAcknowledged(new g(8)));
    }

    public void endConnection() {
    }
}
