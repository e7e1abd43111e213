/*
 * Wraps the store billing stub. purchase sends the StoreItem constant's name as the product id and
 * reports the result back through the app's own listener.
 */
package app.billing;

import billing.StoreBillingStub;

/**
 * 宝石パックの購入です. ストアの課金へ購入を頼み、支払われたかどうかを返します.
 */
public class PurchaseManager {

    /**
     * ストアの商品です. 名前がそのままストアの商品IDです.
     */
    public enum StoreItem {
        jewel_10,
        jewel_50,
        jewel_100,
        jewel_300,
        jewel_500,
        jewel_1000
    }

    /**
     * 購入の結果です. メインスレッドで呼ばれます.
     */
    public interface PurchaseListener {
        void onPurchaseFinished(StoreItem item, boolean paid);
    }

    public void purchase(final StoreItem item, final PurchaseListener listener) {
        StoreBillingStub.purchase(item.name(), new StoreBillingStub.PurchaseListener() {
            @Override
            public void onPurchaseFinished(String productId, boolean paid) {
                // The stub's productId is not read; the item captured from the call is returned
                // instead. A null listener would throw here.
                listener.onPurchaseFinished(item, paid);
            }
        });
    }
}
