/*
 * Builds, formats and parses dates with commons-lang3 FastDateFormat first and
 * java.text.SimpleDateFormat as a fallback. Each method catches both Exception and Error from the
 * FastDateFormat attempt and then repeats the same work with the JDK class. The factory methods
 * return whichever Format was built as an Object, and the methods that take a format Object try a
 * FastDateFormat cast first and a SimpleDateFormat cast second. This lets them accept what the
 * factories return without knowing its type.
 */
package com.altato.searchimage.util;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.time.FastDateFormat;

/**
 * to the compatible FastDateFormat and SimpleDateFormat
 *
 */
public class DateFormatUtil {
    /**
     * Returns Object so callers need not name either formatter class.
     */
    public static Object getInstance(String pattern) {

        Format format = null;

        try {
            format = FastDateFormat.getInstance(pattern);
        } catch (Exception | Error e1) {
            // Unlike a FastDateFormat, a SimpleDateFormat is not thread-safe, so an instance from
            // this fallback should not be shared across threads.
            format = new SimpleDateFormat(pattern);
        }

        return format;
    }

    public static Object getInstance(String pattern, TimeZone timeZone) {
        Format format = null;

        try {
            format = FastDateFormat.getInstance(pattern, timeZone);
        } catch (Exception | Error e1) {
            // The JDK constructor takes no time zone, so it is set right after construction.
            format = new SimpleDateFormat(pattern);
            ((SimpleDateFormat)format).setTimeZone(timeZone);
        }

        return format;
    }

    public static String format(Object format, Date date) {
        String dateString = null;
        try {
            // A SimpleDateFormat argument fails this cast with ClassCastException and is formatted
            // in the catch. A null format fails both attempts, and the fallback's exception
            // reaches the caller.
            dateString = ((FastDateFormat) format).format(date);
        } catch (Exception | Error e1) {
            dateString = ((SimpleDateFormat) format).format(date);
        }

        return dateString;
    }

    public static String format(Object format, long time) {
        String dateString = null;
        try {
            dateString = ((FastDateFormat) format).format(time);
        } catch (Exception | Error e1) {
            // The long is boxed, and DateFormat's format(Object) treats a Number as epoch
            // milliseconds.
            dateString = ((SimpleDateFormat) format).format(time);
        }

        return dateString;
    }

    public static String format(String pattern, Date date) {
        String dateString = null;
        try {
            // Used by both ad utilities with "yyyyMMdd a". Each call looks up a formatter for the
            // pattern instead of keeping one.
            dateString = FastDateFormat.getInstance(pattern).format(date);
        } catch (Exception | Error e1) {
            dateString = (new SimpleDateFormat(pattern)).format(date);
        }

        return dateString;
    }

    public static String format(String pattern, long time) {
        String dateString = null;
        try {
            dateString = FastDateFormat.getInstance(pattern).format(time);
        } catch (Exception | Error e1) {
            dateString = (new SimpleDateFormat(pattern)).format(time);
        }

        return dateString;
    }



    /**
     * style takes the java.text.DateFormat style constants such as SHORT or LONG, which both
     * classes share.
     */
    public static Object getDateInstance(int style, Locale locale) {
        Format format = null;
        try {
            format = FastDateFormat.getDateInstance(style, locale);
        } catch (Exception | Error e1) {
            format = SimpleDateFormat.getDateInstance(style, locale);
        }

        return format;
    }

    public static Object getTimeInstance(int style, Locale locale) {
        Format format = null;
        try {
            format = FastDateFormat.getTimeInstance(style, locale);
        } catch (Exception | Error e1) {
            format = SimpleDateFormat.getTimeInstance(style, locale);
        }

        return format;
    }

    /**
     * Declared to throw Exception because whatever the fallback attempt throws, such as a
     * ParseException for text that does not match, goes straight to the caller.
     */
    public static Date parse(Object format, String source) throws Exception {
        Date date = null;
        try {
            date = ((FastDateFormat) format).parse(source);
        } catch (Exception | Error e1) {
            date = ((SimpleDateFormat) format).parse(source);
        }

        return date;
    }

    public static Date parse(String pattern, String source) throws Exception {
        Date date = null;
        try {
            date = FastDateFormat.getInstance(pattern).parse(source);
        } catch (Exception | Error e1) {
            date = new SimpleDateFormat(pattern).parse(source);
        }

        return date;
    }
}
