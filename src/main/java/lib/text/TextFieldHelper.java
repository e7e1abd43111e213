/*
 * Static helpers that configure an EditText from an array of flag constants and test whether a
 * field is blank.
 */
package lib.text;

import android.text.InputType;
import android.widget.EditText;

/**
 * Sets up input fields and reads them.
 */
public final class TextFieldHelper {

    // A code field: one line of plain text, without suggestions.
    public static final int FLAG_CODE = 1;

    private TextFieldHelper() {
    }

    public static void configure(EditText editText, int[] flags) {
        // Flags are applied in order and any value other than FLAG_CODE is ignored; an empty array
        // leaves the field unchanged.
        for (int flag : flags) {
            if (flag == FLAG_CODE) {
                editText.setSingleLine(true);
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            }
        }
    }

    /**
     * A missing field, or one holding nothing but spaces, counts as empty.
     */
    public static boolean isEmpty(EditText editText) {
        // trim drops characters up to U+0020, so "  " and "\t" count as empty, while a full-width
        // space U+3000 does not.
        return editText == null || editText.getText().toString().trim().length() == 0;
    }
}
