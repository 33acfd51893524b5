/*
 * Turns the current time, or a given millisecond timestamp, into short display strings in fixed
 * patterns, plus one helper that cuts a date-time string down by position. Every method that reads
 * the clock first loads the time into one shared static Calendar and then reads fields from it, so
 * these methods are synchronized to keep one call's setTime and field reads from mixing with
 * another call's. Month indexes pass through monthAbbrev and monthNumber, and single-digit fields
 * are zero-padded by padTwo.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 日期时间格式化工具，缓存 Calendar 实例供所有格式化方法复用。
 */
public final class Clock {

    /**
     * Created once in the default time zone found when the class loads; every synchronized method
     * overwrites its time before reading it.
     */
    private static Calendar calendar = Calendar.getInstance(TimeZone.getDefault());

    public Clock() {
    }

    /**
     * 毫秒时间戳格式化为 "MM-dd HH:mm" 形式。
     */
    public static synchronized String formatDateTime(long millis) {
        calendar.setTime(new Date(millis));
        StringBuffer sb = new StringBuffer("");
        // The 0-based Calendar month is turned into an abbreviation and back into the same index,
        // then 1 is added, so a month index of 2 prints as "03".
        sb.append(new StringBuffer()
                .append(padTwo(monthNumber(monthAbbrev(calendar.get(Calendar.MONTH))) + 1))
                .append("-").toString());
        sb.append(new StringBuffer()
                .append(padTwo(calendar.get(Calendar.DAY_OF_MONTH)))
                .append(" ").toString());
        sb.append(new StringBuffer()
                .append(padTwo(calendar.get(Calendar.HOUR_OF_DAY)))
                .append(":").toString());
        sb.append(padTwo(calendar.get(Calendar.MINUTE)));
        return sb.toString();
    }

    /**
     * 将月份和日期格式化为中文表述，今天返回 "今天"。
     */
    public static synchronized String formatMonthDay(long month, long day) {
        calendar.setTime(new Date());
        // month is compared 1-based, so passing 3 matches a Calendar.MONTH value of 2; only an
        // exact month-and-day match gives the today text, and the year is not checked.
        if (month == calendar.get(Calendar.MONTH) + 1L
                && day == calendar.get(Calendar.DAY_OF_MONTH)) {
            return "今天";
        }
        // Other dates are printed without padding, so 3 and 7 give "3月7日".
        return month + "月" + day + "日";
    }

    /**
     * 返回当前月份索引 (0-based)。
     */
    public static synchronized int currentMonthIndex() {
        // Unlike the formatting methods, this returns the raw 0-based index, so the first month
        // gives 0.
        calendar.setTime(new Date());
        return calendar.get(Calendar.MONTH);
    }

    /**
     * 格式化为 "yyyy/M/d H:mm:ss" 形式的当前时间。
     */
    public static synchronized String formatSlashDateTime() {
        calendar.setTime(new Date());
        StringBuffer sb = new StringBuffer("");
        // Year, month, day and hour are appended unpadded while minutes and seconds are padded, so
        // hour 9, minute 5 and second 3 end the string as "9:05:03".
        sb.append(calendar.get(Calendar.YEAR)).append("/");
        sb.append(monthNumber(monthAbbrev(calendar.get(Calendar.MONTH))) + 1).append("/");
        sb.append(calendar.get(Calendar.DAY_OF_MONTH)).append(" ");
        sb.append(calendar.get(Calendar.HOUR_OF_DAY)).append(":");
        sb.append(padTwo(calendar.get(Calendar.MINUTE))).append(":");
        sb.append(padTwo(calendar.get(Calendar.SECOND)));
        return sb.toString();
    }

    /**
     * 格式化为 yyyyMMddHHmmss 紧凑形式。
     */
    public static synchronized String formatCompactStamp() {
        calendar.setTime(new Date());
        StringBuffer sb = new StringBuffer("");
        sb.append(calendar.get(Calendar.YEAR));
        // Every field after the year is padded to two digits, so a four-digit year gives a
        // fourteen-character result.
        sb.append(padTwo(monthNumber(monthAbbrev(calendar.get(Calendar.MONTH))) + 1));
        sb.append(padTwo(calendar.get(Calendar.DAY_OF_MONTH)));
        sb.append(padTwo(calendar.get(Calendar.HOUR_OF_DAY)));
        sb.append(padTwo(calendar.get(Calendar.MINUTE)));
        sb.append(padTwo(calendar.get(Calendar.SECOND)));
        return sb.toString();
    }

    /**
     * 格式化为 "H:mm" 形式。
     */
    public static synchronized String formatClock() {
        calendar.setTime(new Date());
        StringBuffer sb = new StringBuffer("");
        // The hour is not padded, so 9:05 prints as "9:05" while 21:30 prints as "21:30".
        sb.append(calendar.get(Calendar.HOUR_OF_DAY)).append(":");
        sb.append(padTwo(calendar.get(Calendar.MINUTE)));
        return sb.toString();
    }

    /**
     * 格式化为 "MM-dd HH:mm" 形式。
     */
    public static synchronized String formatMonthDayTime() {
        calendar.setTime(new Date());
        StringBuffer sb = new StringBuffer("");
        // Reads the month index directly and adds 1, giving the same "MM-dd HH:mm" layout as
        // formatDateTime but for the current moment.
        sb.append(padTwo(calendar.get(Calendar.MONTH) + 1)).append("-");
        sb.append(padTwo(calendar.get(Calendar.DAY_OF_MONTH))).append(" ");
        sb.append(padTwo(calendar.get(Calendar.HOUR_OF_DAY))).append(":");
        sb.append(padTwo(calendar.get(Calendar.MINUTE)));
        return sb.toString();
    }

    /**
     * 取完整日期时间字符串的第 5-10 位与第 11-16 位，以空格连接。
     */
    public static String shortDateTime(String full) {
        // Needs at least 16 characters, or substring throws StringIndexOutOfBoundsException; for
        // text laid out as "yyyy-MM-dd HH:mm:ss" it keeps characters 5 to 9 and 11 to 15, giving
        // "MM-dd HH:mm".
        StringBuffer sb = new StringBuffer(full.substring(5, 10));
        sb.append(" ");
        sb.append(full.substring(11, 16));
        return sb.toString();
    }

    /**
     * Maps a Calendar month constant to a three-letter English abbreviation; a value outside
     * January to December falls back to "Jan".
     */
    private static String monthAbbrev(int month) {
        switch (month) {
            case Calendar.JANUARY:
                return "Jan";
            case Calendar.FEBRUARY:
                return "Feb";
            case Calendar.MARCH:
                return "Mar";
            case Calendar.APRIL:
                return "Apr";
            case Calendar.MAY:
                return "May";
            case Calendar.JUNE:
                return "Jun";
            case Calendar.JULY:
                return "Jul";
            case Calendar.AUGUST:
                return "Aug";
            case Calendar.SEPTEMBER:
                return "Sep";
            case Calendar.OCTOBER:
                return "Oct";
            case Calendar.NOVEMBER:
                return "Nov";
            case Calendar.DECEMBER:
                return "Dec";
            default:
                return "Jan";
        }
    }

    /**
     * Reverses monthAbbrev into the 0-based index; an unrecognized or null string gives 0, the
     * same as "Jan".
     */
    private static int monthNumber(String abbrev) {
        if ("Jan".equals(abbrev)) {
            return 0;
        }
        if ("Feb".equals(abbrev)) {
            return 1;
        }
        if ("Mar".equals(abbrev)) {
            return 2;
        }
        if ("Apr".equals(abbrev)) {
            return 3;
        }
        if ("May".equals(abbrev)) {
            return 4;
        }
        if ("Jun".equals(abbrev)) {
            return 5;
        }
        if ("Jul".equals(abbrev)) {
            return 6;
        }
        if ("Aug".equals(abbrev)) {
            return 7;
        }
        if ("Sep".equals(abbrev)) {
            return 8;
        }
        if ("Oct".equals(abbrev)) {
            return 9;
        }
        if ("Nov".equals(abbrev)) {
            return 10;
        }
        if ("Dec".equals(abbrev)) {
            return 11;
        }
        return 0;
    }

    /**
     * Prefixes a single "0" to values below 10, so 7 becomes "07" and 12 stays "12".
     */
    private static String padTwo(int n) {
        return n < 10 ? new StringBuffer().append("0").append(n).toString()
                      : new StringBuffer().append(n).append("").toString();
    }
}
