/*
 * Builds the rows of the item screen's use and buy tabs from fixed ItemId orders. The static
 * factories walk USE_ITEMS or BUY_ITEMS and filter them. Each row keeps only its ItemId, ItemCode
 * and price, and asks JniBridge for the owned count and in-use state whenever a getter runs. Rows
 * therefore follow the engine without a refresh, but each text or check call costs a native call.
 */
package app.data;

import app.define.ItemCode;
import app.define.ItemId;
import app.jni.JniBridge;
import app.util.GemFormatter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * アイテム一覧の1件です. Owned counts and flags are read from the engine on each call.
 */
public class ListItemData implements Serializable {

    /** 使うタブの並び. 持っているものだけ出します. */
    private static final List<ItemId> USE_ITEMS = Arrays.asList(
            ItemId.Z_DRINK, ItemId.DROP, ItemId.AUTO_BRROM, ItemId.BATTERY,
            ItemId.POIKO, ItemId.OTON, ItemId.KOTATSU,
            ItemId.RoomSecret1, ItemId.RoomSecret2, ItemId.RoomSecret3,
            ItemId.RoomSecret4, ItemId.RoomSecret5, ItemId.RoomSecret6);

    /** 買うタブの並び. */
    private static final List<ItemId> BUY_ITEMS = Arrays.asList(
            ItemId.Z_DRINK, ItemId.DROP, ItemId.AUTO_BRROM, ItemId.BATTERY, ItemId.OTON, ItemId.KOTATSU,
            ItemId.PoikoRoomKey, ItemId.GARDEN_KEY, ItemId.TICKET,
            ItemId.DustboxMiddle, ItemId.DustboxBig, ItemId.GARBAGE_CAN_XL,
            ItemId.DustboxMiddlePoiko, ItemId.DustboxBigPoiko, ItemId.GARBAGE_CAN_XL_ROOM,
            ItemId.BookOfSecrets1, ItemId.BookOfSecrets2, ItemId.BookOfSecrets3,
            ItemId.BookOfSecrets4, ItemId.BookOfSecrets5, ItemId.BookOfSecrets6,
            ItemId.RoomSecret1, ItemId.RoomSecret2, ItemId.RoomSecret3,
            ItemId.RoomSecret4, ItemId.RoomSecret5, ItemId.RoomSecret6);

    /** ポイコの部屋のゴミ箱. 部屋の鍵を持つまで売りません. */
    private static final List<ItemId> POIKO_ROOM_CANS = Arrays.asList(
            ItemId.DustboxMiddlePoiko, ItemId.DustboxBigPoiko, ItemId.GARBAGE_CAN_XL_ROOM);

    /** 使っても減らず、部屋に出す・しまうを切り替えるアイテム. */
    private static final List<ItemId> KEPT_ITEMS = Arrays.asList(ItemId.POIKO, ItemId.OTON, ItemId.KOTATSU);

    public final ItemId itemId;
    public final ItemCode itemCode;
    /** 価格(ジェム). 0 は売らない. */
    public final int price;

    /**
     * ItemCode and price are taken from the ItemId once here and never change, unlike the count,
     * which is read on every call.
     */
    public ListItemData(ItemId itemId) {
        this.itemId = itemId;
        this.itemCode = itemId.getItemCode();
        this.price = itemId.getPrice();
    }

    /** 使うタブ: 持っているアイテム. */
    public static List<ListItemData> getUseItems() {
        // A row is built for each of the 13 ids and kept only when the engine reports a count
        // above 0. The result is USE_ITEMS order with the unowned ids dropped.
        List<ListItemData> items = new ArrayList<>();
        for (ItemId id : USE_ITEMS) {
            ListItemData item = new ListItemData(id);
            if (item.isOwned()) {
                items.add(item);
            }
        }
        return items;
    }

    /** 買うタブ: ポイコの部屋のゴミ箱はその部屋の鍵を持っているときだけ. */
    public static List<ListItemData> getBuyItems() {
        // The key count is read once, before the loop, so the whole list is filtered on one
        // consistent answer.
        boolean poikoRoom = JniBridge.nativeGetItemOwnCount(ItemCode.PoikoRoomKey.getValue()) > 0;
        List<ListItemData> items = new ArrayList<>();
        for (ItemId id : BUY_ITEMS) {
            // Without the key, the three POIKO_ROOM_CANS are skipped, leaving 24 of the 27 ids.
            // With the key all 27 appear, whatever is already owned.
            if (poikoRoom || !POIKO_ROOM_CANS.contains(id)) {
                items.add(new ListItemData(id));
            }
        }
        return items;
    }

    private int getCount() {
        return JniBridge.nativeGetItemOwnCount(itemCode.getValue());
    }

    private boolean isKept() {
        return KEPT_ITEMS.contains(itemId);
    }

    public boolean isOwned() {
        return getCount() > 0;
    }

    public int getImageResId() {
        return itemId.getImageResId();
    }

    /** 確認ダイアログの絵. */
    public int getPartsImageResId() {
        return itemId.getImageResId();
    }

    /** 確認ダイアログの名前欄. */
    public int getNameImageResId() {
        return itemId.getImageResId();
    }

    /** 所持数 ("x3"). */
    public String getBuyHaveText() {
        // Reads the native count on every call. The have and retain texts share this format, so 3
        // owned gives "x3".
        return "x" + getCount();
    }

    public CharSequence getHaveText() {
        return getBuyHaveText();
    }

    public CharSequence getRetainCountText() {
        return getBuyHaveText();
    }

    public String getPriceText() {
        // Formatting of the gem price is left entirely to GemFormatter.
        return GemFormatter.format(price);
    }

    /** 買ったあと「使う」タブから使えるアイテムか (買う確認の注意書き). */
    public boolean needsAttention() {
        // True for every id in the use-tab order, such as Z_DRINK. False for buy-only ids such as
        // TICKET or the garbage cans.
        return USE_ITEMS.contains(itemId);
    }

    public boolean isTicketItem() {
        return itemId == ItemId.TICKET;
    }

    /** 使うタブで所持数を出すか. 部屋に出すアイテムは代わりにチェックを出します. */
    public boolean isHaveVisible() {
        // POIKO, OTON and KOTATSU hide the count and show the check; every other row does the
        // opposite, so exactly one of these two is true for any row.
        return !isKept();
    }

    public boolean isUseCheckVisible() {
        return isKept();
    }

    /** 部屋に出しているか. */
    public boolean isUseChecked() {
        // Read from the engine on each call rather than stored, like the owned count.
        return JniBridge.nativeIsItemInUse(itemCode.getValue());
    }
}
