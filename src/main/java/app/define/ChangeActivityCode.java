/*
 * Maps each screen destination to a fixed int from 0 to 9.
 */
package app.define;

/**
 * 画面遷移先を表すコードです.
 */
public enum ChangeActivityCode {
    Game(0),
    Lottery(1),
    Info(2),
    Help(3),
    Ranking(4),
    Settings(5),
    Exchange(6),
    Friend(7),
    Contact(8),
    SNS(9);

    private final int value;

    ChangeActivityCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Scans values() in order. An unknown int returns null, so callers must check it before
     * switching.
     */
    public static ChangeActivityCode fromValue(int value) {
        for (ChangeActivityCode code : values()) {
            if (code.value == value) {
                return code;
            }
        }
        return null;
    }
}
