/*
 * Tells whether a string contains any UTF-16 surrogate char.
 */
package lib.text;

/**
 * 入力文字のチェックです.
 */
public class InputValidator {

    private InputValidator() {
    }

    /**
     * サロゲートペア(U+FFFFより大きい文字)を含むか. nullはfalseです.
     */
    public static boolean hasSurrogatePair(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            // Either half of a pair matches, so an unpaired surrogate also gives true. For "a😀"
            // the loop stops at index 1.
            if (Character.isSurrogate(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }
}
