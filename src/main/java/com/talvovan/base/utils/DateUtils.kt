/*
 * Converts between epoch values, Date, Calendar and formatted strings, with "yyyy-MM-dd HH:mm" as
 * the default pattern. Each call builds its own SimpleDateFormat in the default locale and time
 * zone, so no formatter is shared between threads. Units differ by method: longToString and
 * timeStamp2Date take seconds, while isToday takes milliseconds.
 */
package com.talvovan.base.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 时间转换工具类
 */
object DateUtils {

    private const val PATTERN = "yyyy-MM-dd HH:mm"

    /**
     * time is in seconds and is multiplied by 1000, so 60 formats the instant one minute after the
     * epoch.
     */
    fun longToString(time: Long, pattern: String? = PATTERN): String {
        val format = SimpleDateFormat(pattern)
        return format.format(Date(time * 1000))
    }

    fun stringToDate(string: String, pattern: String? = PATTERN): Date {
        val format = SimpleDateFormat(pattern)
        // parse throws ParseException when the text does not match the pattern from its start;
        // trailing extra text is ignored.
        return format.parse(string)
    }

    fun dateToString(date: Date, pattern: String? = PATTERN): String {
        val format = SimpleDateFormat(pattern)
        return format.format(date)
    }

    fun dateToCalender(date: Date): Calendar {
        // Locale.CHINA sets week rules such as the first day of the week; the time zone stays the
        // default one.
        val calendar = Calendar.getInstance(Locale.CHINA)
        calendar.time = date
        return calendar
    }

    fun calenderToDate(calendar: Calendar): Date {
        return calendar.time
    }

    fun calendarToString(calendar: Calendar, pattern: String? = PATTERN): String {
        val format = SimpleDateFormat(pattern)
        return format.format(calendar.time)
    }

    fun stringToCalendar(str: String, pattern: String? = PATTERN): Calendar {
        val format = SimpleDateFormat(pattern)
        val date = format.parse(str) as Date
        val calendar = Calendar.getInstance(Locale.CHINA)
        calendar.time = date
        return calendar
    }

    /**
     * 时间戳转日期
     * @param seconds
     * @param format
     * @return
     */
    fun timeStamp2Date(seconds: String?, format: String?): String {
        // When EmptyUtil reports seconds empty, the result is "". An empty format falls back to a
        // pattern that includes seconds.
        return if (EmptyUtil.isEmpty(seconds)){
            ""
        }else {
            val format1 = if (EmptyUtil.isEmpty(format)){
                "yyyy-MM-dd HH:mm:ss"
            }else {
                format
            }
            val sdf = SimpleDateFormat(format1)
            // Appending "000" turns seconds into milliseconds as text, e.g. "60" becomes 60000.
            // Non-numeric input throws NumberFormatException.
            sdf.format(Date((seconds + "000").toLong()))
        }
    }

    fun dayDiff(date1: Date, date2: Date): Long {
        // Integer division truncates toward zero: dates 36 hours apart give 1, and a date2 earlier
        // than date1 gives a negative count.
        return (date2.time - date1.time) / (24 * 3600 * 1000)
    }

    /**
     * time is in milliseconds. Returns true when its year and day of year match the current moment
     * in the default zone.
     */
    fun isToday(time: Long): Boolean {
        val todayCalendar = Calendar.getInstance(Locale.CHINA)
        todayCalendar.time = Date(System.currentTimeMillis())
        val tagCalendar = Calendar.getInstance(Locale.CHINA)
        tagCalendar.time = Date(time)
        return todayCalendar.get(Calendar.YEAR) == tagCalendar.get(Calendar.YEAR) &&
                todayCalendar.get(Calendar.DAY_OF_YEAR) == tagCalendar.get(Calendar.DAY_OF_YEAR)
    }

}
