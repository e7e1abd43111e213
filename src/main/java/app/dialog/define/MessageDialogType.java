/*
 * Button layouts for message dialogs, encoded as bit values in which bit 2 marks a right-hand
 * button.
 */
package app.dialog.define;

/**
 * メッセージダイアログのボタン構成です.
 */
public enum MessageDialogType {
    OneButton(1),
    TwoButtons(3);

    private static final int RIGHT_BUTTON = 2;

    private final int value;

    MessageDialogType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public boolean hasRightButton() {
        // 1 & 2 is 0, so OneButton has no right button; 3 & 2 is 2, so TwoButtons has one.
        return (value & RIGHT_BUTTON) != 0;
    }

    /**
     * Needs an exact match, so fromValue(2) returns OneButton even though bit 2 is set.
     */
    public static MessageDialogType fromValue(int value) {
        for (MessageDialogType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return OneButton;
    }
}
