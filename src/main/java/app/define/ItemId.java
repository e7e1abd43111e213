/*
 * Pairs each item with its engine code, its gem price and its drawable, so a screen can show and
 * price an item and then hand getItemCode().getValue() to the engine. The constants are declared
 * in the same order as ItemCode, but the link between the two is the explicit ItemCode argument,
 * not the ordinal.
 */
package app.define;

import com.jalmetor.gomipoi.R;

/**
 * アイテム. Each has its engine item code, its price in gems (0 = not sold) and its icon.
 * The effects are the engine's rules (stubs/engine/AppModule.c).
 */
public enum ItemId {
    // 使う: ボーナスタイム180秒 (ドロップと合わせて1日1回)
    Z_DRINK(ItemCode.Z_DRINK, 30, R.drawable.item_z_drink),
    // 使う: ボーナスタイム90秒 (Zドリンクと合わせて1日1回)
    DROP(ItemCode.DROP, 20, R.drawable.item_drop),
    // 使う: 100個の間ほうきがすり減らない
    BATTERY(ItemCode.BATTERY, 10, R.drawable.item_battery),
    // 使う: 壊れたほうきを直す
    AUTO_BRROM(ItemCode.AUTO_BRROM, 100, R.drawable.item_auto_brrom),
    // 使う: 部屋に出す/しまう (出ている間は経験値2倍). 売らない: ポイコの部屋の鍵と一緒に来る
    POIKO(ItemCode.POIKO, 0, R.drawable.item_poiko),
    // 使う: 部屋に出す/しまう (出ている間はほうきのすり減りが半分)
    OTON(ItemCode.OTON, 200, R.drawable.item_oton),
    // 使う: 部屋に出す/しまう (出ている間はポイント1.5倍)
    KOTATSU(ItemCode.KOTATSU, 150, R.drawable.item_kotatsu),
    // 持つとポイコの部屋に行ける
    PoikoRoomKey(ItemCode.PoikoRoomKey, 300, R.drawable.item_poikoroomkey),
    // 持つと庭に行ける
    GARDEN_KEY(ItemCode.GARDEN_KEY, 500, R.drawable.item_garden_key),
    // 持つと部屋のゴミ箱が Big
    DustboxMiddle(ItemCode.DustboxMiddle, 100, R.drawable.item_dustboxmiddle),
    // 持つとポイコの部屋のゴミ箱が Big
    DustboxMiddlePoiko(ItemCode.DustboxMiddlePoiko, 100, R.drawable.item_dustboxmiddlepoiko),
    // 持つと部屋のゴミ箱が XL
    DustboxBig(ItemCode.DustboxBig, 250, R.drawable.item_dustboxbig),
    // 持つとポイコの部屋のゴミ箱が XL
    DustboxBigPoiko(ItemCode.DustboxBigPoiko, 250, R.drawable.item_dustboxbigpoiko),
    // 部屋の予備のゴミ箱 (Huge). いっぱいになると1つ減る
    GARBAGE_CAN_XL(ItemCode.GARBAGE_CAN_XL, 50, R.drawable.item_garbage_can_xl),
    // ポイコの部屋の予備のゴミ箱 (Huge). いっぱいになると1つ減る
    GARBAGE_CAN_XL_ROOM(ItemCode.GARBAGE_CAN_XL_ROOM, 50, R.drawable.item_garbage_can_xl_room),
    // 秘伝の書: 持つとその合成レシピが見える (app.data.RecipeData)
    BookOfSecrets1(ItemCode.BookOfSecrets1, 50, R.drawable.item_bookofsecrets1),
    BookOfSecrets2(ItemCode.BookOfSecrets2, 50, R.drawable.item_bookofsecrets2),
    BookOfSecrets3(ItemCode.BookOfSecrets3, 50, R.drawable.item_bookofsecrets3),
    BookOfSecrets4(ItemCode.BookOfSecrets4, 50, R.drawable.item_bookofsecrets4),
    BookOfSecrets5(ItemCode.BookOfSecrets5, 50, R.drawable.item_bookofsecrets5),
    BookOfSecrets6(ItemCode.BookOfSecrets6, 50, R.drawable.item_bookofsecrets6),
    // 秘密部屋の鍵: 使うとサーバーへ使用を送る
    RoomSecret1(ItemCode.RoomSecret1, 80, R.drawable.item_roomsecret1),
    /**
     * The six room keys share one price of 80 gems, just as the six books above share 50.
     */
    RoomSecret2(ItemCode.RoomSecret2, 80, R.drawable.item_roomsecret2),
    RoomSecret3(ItemCode.RoomSecret3, 80, R.drawable.item_roomsecret3),
    RoomSecret4(ItemCode.RoomSecret4, 80, R.drawable.item_roomsecret4),
    RoomSecret5(ItemCode.RoomSecret5, 80, R.drawable.item_roomsecret5),
    RoomSecret6(ItemCode.RoomSecret6, 80, R.drawable.item_roomsecret6),
    // 交換チケット
    TICKET(ItemCode.TICKET, 500, R.drawable.item_ticket);

    /**
     * Engine slot for this item; for example TICKET maps to ItemCode.TICKET, whose value is 27.
     */
    private final ItemCode itemCode;
    /**
     * Gem cost; POIKO is the only constant in this list with a price of 0.
     */
    private final int price;
    /**
     * Drawable resource id from the generated R class, returned by getImageResId for the item's
     * icon.
     */
    private final int imageResId;

    /**
     * Arguments come in the order engine code, price, icon; price and icon are both plain int, so
     * swapping them would still compile.
     */
    ItemId(ItemCode itemCode, int price, int imageResId) {
        this.itemCode = itemCode;
        this.price = price;
        this.imageResId = imageResId;
    }

    public ItemCode getItemCode() {
        return itemCode;
    }

    /** 価格(ジェム). 0 は売らない. */
    public int getPrice() {
        return price;
    }

    /** アイテムの画像. */
    public int getImageResId() {
        return imageResId;
    }
}
