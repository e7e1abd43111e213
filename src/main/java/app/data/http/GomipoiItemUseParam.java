/*
 * Built from a ListItemData, taking the numeric ItemCode value and the ItemId's enum name at
 * construction.
 */
package app.data.http;

import app.data.ListItemData;

/**
 * Item use sent to the server: the engine's item code and the item's name.
 */
public class GomipoiItemUseParam {

    public final int itemCode;
    public final String itemId;

    public GomipoiItemUseParam(ListItemData item) {
        this.itemCode = item.itemCode.getValue();
        this.itemId = item.itemId.name();
    }
}
