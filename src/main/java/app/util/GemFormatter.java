/*
 * Formats an int with comma grouping under Locale.US, whatever the device locale is.
 */
package app.util;

import java.util.Locale;

/**
 * 数値の表示形式です.
 */
public final class GemFormatter {

    private GemFormatter() {
    }

    /** 3桁区切り (1234 → "1,234"). */
    public static String format(int value) {
        return String.format(Locale.US, "%,d", value);
    }
}
