/*
 * Immutable result of the item dialog: an int action code and the ListItemData it concerns, both
 * set once in the constructor.
 */
package app.data;

import java.io.Serializable;

/**
 * ItemDialog の応答です. action: 0 ジェム枠, 1 購入, 2 使用, 4 作成, 5 チケット購入.
 */
public class ItemDialogResponse implements Serializable {

    private final int action;
    private final ListItemData item;

    public ItemDialogResponse(int action, ListItemData item) {
        this.action = action;
        this.item = item;
    }

    public int getAction() {
        return action;
    }

    /** 対象のアイテム (0 と 4 では null). */
    public ListItemData getItem() {
        return item;
    }
}
