package com.fw.bdpet.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Day dates as "yyyy-MM-dd" strings.
 */
public class DateUtil {

    private static final String PATTERN = "yyyy-MM-dd";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private static SimpleDateFormat format() {
        return new SimpleDateFormat(PATTERN, Locale.US);
    }

    /**
     * Today, e.g. "2024-03-09".
     */
    public static String getToday() {
        return dateToStr(new Date());
    }

    /**
     * The start of that day, or null when the string is not a date.
     */
    public static Date strToDate(String str) {
        try {
            return format().parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String dateToStr(Date date) {
        return format().format(date);
    }

    /**
     * That day, or today when date is empty, moved by days: ("2024-03-09", -3) gives "2024-03-06".
     */
    public static String getIDay(String date, int days) {
        return dateToStr(getIDayDate(date, days));
    }

    /**
     * As getIDay, as the start of that day.
     */
    public static Date getIDayDate(String date, int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(strToDate(TextUtils.isEmpty(date) ? getToday() : date));
        c.add(Calendar.DATE, days);
        return c.getTime();
    }

    /**
     * Whole days from b to a, counted by calendar day: a day after b gives 1.
     */
    public static long differ(Date a, Date b) {
        long from = strToDate(dateToStr(b)).getTime();
        long to = strToDate(dateToStr(a)).getTime();
        // rounded, since a day across a daylight-saving change is 23 or 25 hours long
        return Math.round((double) (to - from) / DAY_MILLIS);
    }
}
