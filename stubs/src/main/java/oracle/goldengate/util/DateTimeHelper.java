/* Host API stand-in (see README): reads a date-time column's text as the kind of value it holds. */
package oracle.goldengate.util;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetTime;
import java.time.Year;
import java.time.ZonedDateTime;
import java.time.temporal.Temporal;

public class DateTimeHelper {
    /**
     * "2020" is a Year, "2020-01-02" a LocalDate, "10:00:00" a LocalTime, "2020-01-02 10:00:00" or
     * "2020-01-02T10:00:00" a LocalDateTime; with an offset such as "+02:00" a time is an OffsetTime
     * and a date and time a ZonedDateTime.
     */
    public static Temporal getTemporalDateTime(String value) {
        String text = value.trim().replaceFirst(" ", "T");
        if (!text.contains(":")) {
            return text.contains("-") ? LocalDate.parse(text) : Year.parse(text);
        }
        int t = text.indexOf('T');
        boolean hasOffset = text.substring(t + 1).matches(".*[Z+-].*");
        if (t < 0) {
            return hasOffset ? OffsetTime.parse(text) : LocalTime.parse(text);
        }
        return hasOffset ? ZonedDateTime.parse(text) : LocalDateTime.parse(text);
    }
}
