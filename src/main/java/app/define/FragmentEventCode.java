/*
 * Fixed ints from 0 to 11 for events a fragment raises to its activity. None at 0 also serves as
 * the fallback of fromValue.
 */
package app.define;

/**
 * FragmentからActivityへ送るイベントのコードです.
 */
public enum FragmentEventCode {
    None(0),
    TutorialNext(1),
    OnPause(2),
    OnResume(3),
    PostUserSessions(4),
    RegisterDeviceToken(5),
    PostUserDefinitiveRegister(6),
    PostUser(7),
    PostItemUse(8),
    Receive_JirokichiBonus(9),
    PatchUserAppsJewel(10),
    CloseConnectionDialog(11);

    private final int value;

    FragmentEventCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * 未知の値はNoneを返します(switchで使うためnullは返しません).
     */
    public static FragmentEventCode fromValue(int value) {
        // For example, 12 matches no constant and yields None, so a switch reaches its None case
        // or default.
        for (FragmentEventCode code : values()) {
            if (code.value == value) {
                return code;
            }
        }
        return None;
    }
}
