// Stand-in for the store's in-app billing (Google Play Billing): every purchase is answered unpaid unless a test has called setPaid(true).
package billing;

import android.os.Handler;
import android.os.Looper;

/**
 * Nothing is charged here. The answer comes on a later turn of the main thread, as it would after
 * the store's purchase screen closes.
 */
public final class StoreBillingStub {

    /**
     * The store's answer to one purchase.
     */
    public interface PurchaseListener {
        void onPurchaseFinished(String productId, boolean paid);
    }

    // Whether purchases go through; the same for every caller. Only tests set it.
    private static boolean paid = false;

    private StoreBillingStub() {
    }

    /**
     * With true, every later purchase is answered paid until it is set back to false.
     */
    public static void setPaid(boolean paid) {
        StoreBillingStub.paid = paid;
    }

    public static void purchase(final String productId, final PurchaseListener listener) {
        final boolean answer = paid;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseFinished(productId, answer);
            }
        });
    }
}
