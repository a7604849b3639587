/*
 * Round-trips dates through DateFormatUtil's pattern overloads and through the format objects its
 * factories return; a plain SimpleDateFormat is accepted in the same places.
 */
package com.altato.searchimage.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;

public class DateFormatUtilTest {

    @Test
    public void formatsAndParsesBackByPatternAndByFormatObject() throws Exception {
        // The pattern overloads use the default time zone on both sides, so parsing and then
        // formatting gives back the same text.
        Date date = DateFormatUtil.parse("yyyy-MM-dd HH:mm", "2026-12-16 09:30");
        assertEquals("2026-12-16 09:30", DateFormatUtil.format("yyyy-MM-dd HH:mm", date));
        assertEquals("2026-12-16 09:30", DateFormatUtil.format("yyyy-MM-dd HH:mm", date.getTime()));

        Object tokyo = DateFormatUtil.getInstance("yyyy-MM-dd HH:mm", TimeZone.getTimeZone("Asia/Tokyo"));
        // Epoch zero is midnight UTC and Tokyo is nine hours ahead, so it prints 09:00 and parses
        // back to 0.
        assertEquals("1970-01-01 09:00", DateFormatUtil.format(tokyo, 0L));
        assertEquals(new Date(0), DateFormatUtil.parse(tokyo, "1970-01-01 09:00"));

        Object shortDate = DateFormatUtil.getDateInstance(DateFormat.SHORT, Locale.US);
        // The US SHORT date is month/day/two-digit year.
        assertEquals("12/16/26", DateFormatUtil.format(shortDate, date));
        Object shortTime = DateFormatUtil.getTimeInstance(DateFormat.SHORT, Locale.US);
        String time = DateFormatUtil.format(shortTime, date);
        // Only the ends are checked, because the character before AM differs between Java
        // versions.
        assertTrue(time, time.startsWith("9:30") && time.endsWith("AM"));
    }

    @Test
    public void aSimpleDateFormatTakesTheFallback() throws Exception {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));

        assertEquals("1970-01-01 00:00", DateFormatUtil.format(utc, new Date(0)));
        assertEquals("1970-01-01 00:00", DateFormatUtil.format(utc, 0L));
        assertEquals(new Date(0), DateFormatUtil.parse(utc, "1970-01-01 00:00"));
    }

    @Test
    public void malformedTextThrows() {
        // Text that does not fit the pattern throws ParseException rather than giving null.
        assertThrows(ParseException.class, () -> DateFormatUtil.parse("yyyy-MM-dd", "16/12/2026"));
    }
}
