/*
 * Converts server date strings to Date in UTC. parse builds a fresh US-locale SimpleDateFormat for
 * the given pattern on each call and maps null or unparseable text to null.
 */
package lib.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Parses date texts. The texts are UTC times, as the server writes them.
 */
public final class DateUtils {

    private DateUtils() {
    }

    /**
     * Returns null when the text is null or does not match the pattern.
     */
    public static Date parse(String text, String pattern) {
        if (text == null) {
            return null;
        }
        // A new format per call avoids sharing SimpleDateFormat, which is not thread-safe.
        // Locale.US keeps month and day names independent of the device language.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // DateFormat.parse(String) reads from the start and may leave trailing text unread, so
            // text with extra characters after a match still parses.
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
