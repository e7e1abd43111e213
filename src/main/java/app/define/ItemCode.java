/*
 * Lists the item codes the engine works with, each constant carrying its slot number. Here the
 * numbers run 0 to 27 in declaration order, so each value also equals the constant's ordinal.
 */
package app.define;

/**
 * アイテムのコード. The value is the index of the item in the engine's own-count array (0..63),
 * as JniBridge.nativeGetItemOwnCount, nativeUseItem and nativeBuyItem take it.
 */
public enum ItemCode {
    Z_DRINK(0),
    DROP(1),
    BATTERY(2),
    AUTO_BRROM(3),
    POIKO(4),
    OTON(5),
    KOTATSU(6),
    PoikoRoomKey(7),
    GARDEN_KEY(8),
    DustboxMiddle(9),
    DustboxMiddlePoiko(10),
    DustboxBig(11),
    DustboxBigPoiko(12),
    GARBAGE_CAN_XL(13),
    GARBAGE_CAN_XL_ROOM(14),
    BookOfSecrets1(15),
    BookOfSecrets2(16),
    BookOfSecrets3(17),
    BookOfSecrets4(18),
    BookOfSecrets5(19),
    BookOfSecrets6(20),
    RoomSecret1(21),
    RoomSecret2(22),
    RoomSecret3(23),
    RoomSecret4(24),
    RoomSecret5(25),
    RoomSecret6(26),
    TICKET(27);

    /**
     * Stored explicitly instead of read from ordinal(), so reordering the constants would keep
     * each engine slot fixed.
     */
    private final int value;

    ItemCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
