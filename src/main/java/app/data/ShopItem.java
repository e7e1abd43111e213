/*
 * Immutable jewel pack entry for the shop: the StoreItem to buy, plus the yen price, jewel count
 * and 1-based display order as public final fields.
 */
package app.data;

import app.billing.PurchaseManager;

import java.io.Serializable;

/**
 * ショップの宝石パック1件です.
 */
public class ShopItem implements Serializable {

    public final PurchaseManager.StoreItem storeItem;
    /** 価格(円). */
    public final int price;
    /** 手に入る宝石の数. */
    public final int jewel;
    /** 並び順(1から). */
    public final int order;

    public ShopItem(PurchaseManager.StoreItem storeItem, int price, int jewel, int order) {
        this.storeItem = storeItem;
        this.price = price;
        this.jewel = jewel;
        this.order = order;
    }
}
