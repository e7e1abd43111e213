/*
 * Fixed ints from 0 to 6 for friend actions. getValue reads each one back, and fromValue turns an
 * int into a constant by a linear scan.
 */
package app.define;

/**
 * フレンド関連の操作コードです. 値はリストの行からダイアログへ渡されます.
 */
public enum FriendActionCode {
    APPLY(0),
    RECEIVE(1),
    INVITE(2),
    DELETE(3),
    DATA_GET(4),
    USE_ITEM(5),
    GIMME(6);

    private final int value;

    FriendActionCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * 値から取得します. 知らない値はDATA_GETになり、行の操作としては何もしません.
     */
    public static FriendActionCode fromValue(int value) {
        for (FriendActionCode code : values()) {
            if (code.value == value) {
                return code;
            }
        }
        return DATA_GET;
    }
}
