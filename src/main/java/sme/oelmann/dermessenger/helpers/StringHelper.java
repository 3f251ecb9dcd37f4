/*
 * Formats the current time as strings: a UTC stamp to the minute, and local date and clock
 * strings.
 */
package sme.oelmann.dermessenger.helpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class StringHelper {
    public static String getCurrentDate() {
        final TimeZone utc = TimeZone.getTimeZone("UTC");
        // T and Z are literals; the zone is set to UTC below so that Z matches, and seconds are
        // dropped.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", Locale.GERMANY);
        sdf.setTimeZone(utc);
        final Date now = new Date();
        return sdf.format(now);
    }

    public static String normalizeDateString() {
        // Uses the device's default time zone and a two-digit year.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy", Locale.GERMANY);
        return sdf.format(new Date());
    }

    public static String normalizeTimeString() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.GERMANY);
        return sdf.format(new Date());
    }
}
