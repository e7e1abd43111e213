/*
 * Numbers every dialog with a fixed int from 0 to 32, one per constant, so a dialog's result can
 * be routed by comparing the int its receiver gets.
 */
package app.define;

/**
 * ダイアログを識別するコードです. 値はダイアログの結果を受け取る側が区別に使います.
 */
public enum DialogCode {
    ERROR(0),
    Connection(1),
    CaptureWaiting(2),
    InputShortage(3),
    InputAccountOverTextLength(4),
    InputUserIdOverTextLength(5),
    InputPasswordOverTextLength(6),
    InputSurrogate(7),
    LoginGuestConfirm(8),
    LogoutConfirm(9),
    GuestLimitedFuncFriend(10),
    Notice1(11),
    Notice2(12),
    Notice3(13),
    Notice4(14),
    News(15),
    Item(16),
    ItemUse(17),
    ItemBuy(18),
    ItemBuyTicket(19),
    ItemBuyTicketSuccess(20),
    Synthesis(21),
    SynthesisSuccess(22),
    PictureBook(23),
    GameMenu(24),
    BrokenBroom(25),
    BrokenGarbageCan(26),
    IconCan_Select(27),
    FriendMessage(28),
    SearchFriend(29),
    LotteryFinish(30),
    RewardedVideoLoadFailed(31),
    BuyGem(32);

    private final int value;

    DialogCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Scans values() in order and returns null for an unknown int. Switching on that null would
     * throw NullPointerException, so callers check it first.
     */
    public static DialogCode fromValue(int value) {
        for (DialogCode code : values()) {
            if (code.value == value) {
                return code;
            }
        }
        return null;
    }
}
