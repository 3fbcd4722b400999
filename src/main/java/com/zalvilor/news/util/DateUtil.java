package com.zalvilor.news.util;

import android.content.Context;

import com.zalvilor.news.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * Methods that deal with dates and times
 */
public class DateUtil {
    /**
     * Get a date of {@code java.util.Date} from specified {@code dateStr}.
     * The format of the date string must be yyyy-MM-dd HH:mm:ss.*
     * @param dateStr The string from which the date object is created.
     * @return The parsed date, or null if the string cannot be parsed.
     */
    public static Date parseDate(String dateStr) {
        // dateStr must not be null. The pattern only accepts a timestamp at the very start of the
        // string.
        Pattern pattern = Pattern.compile("^[0-9]{4}-[0-9]{2}-[0-9]{2}\\s*[0-9]{2}:[0-9]{2}:[0-9]{2}");
        Matcher matcher = pattern.matcher(dateStr);
        while(matcher.hitEnd()) {
            if (matcher.find()) {
                dateStr = dateStr.substring(matcher.start(), matcher.end());
                break;
            }
        }

        // A new formatter is built on each call because SimpleDateFormat is not thread-safe. It
        // uses the default time zone.
        SimpleDateFormat format = 
        		new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
        	// parse reads from the start and ignores text after the seconds, so "2015-03-01
        	// 08:30:00.0" parses. A ParseException is only passed to Logger, and the method
        	// returns null.
        	date = format.parse(dateStr);
        } catch (ParseException e) {
        	Logger.error(e.getLocalizedMessage());
        }
        return date;
    }
    
    /**
     * Format a date object as a string which describes how long ago it
     * happened. Less than a second ago gives a "just now" message, less than
     * a minute ago gives the seconds ago, less than an hour ago gives the
     * minutes ago, and anything older gives the month and day of the date.
     * @param date The date object to format.
     * @param context The context of application, so that this method can return a string
     *                whose language version matches current system language version.
     * @return The relative time string corresponding to the specified date object.
     */
    public static String formatRelativeTime(Date date, Context context) {
    	Calendar now = Calendar.getInstance();
    	// A date in the future gives a negative difference and falls into "just now". Integer
    	// division truncates, so 59 999 ms gives 59 seconds and 119 999 ms gives 1 minute.
    	long mms = now.getTime().getTime() - date.getTime();
    	StringBuilder sbTime = new StringBuilder();
    	if (mms < 1000) {
    		sbTime.append(context.getString(R.string.time_just_now));
    	} else if (mms < 1000 * 60) {
    		int seconds = (int)(mms / 1000);
    		sbTime.append(seconds);
    		sbTime.append(context
    				.getString(R.string.time_second_description));
    		sbTime.append(context.getString(R.string._ago));
    	} else if (mms < 1000 * 60 * 60) {
    		int minutes = (int)(mms / (1000 * 60));
    		sbTime.append(minutes);
    		sbTime.append(context
    				.getString(R.string.time_minute_description));
    		sbTime.append(context.getString(R.string._ago));
    	} else {
    		Calendar c = Calendar.getInstance();
    		c.setTime(date);
    		// Calendar.MONTH counts from zero, so March is 2 + 1 = 3. No year is shown, even for
    		// dates in earlier years.
    		sbTime.append(c.get(Calendar.MONTH) + 1);
    		sbTime.append(context
    				.getString(R.string.time_month_description));
    		sbTime.append(c.get(Calendar.DAY_OF_MONTH));
    		sbTime.append(context.getString(R.string.time_day));
    	}
    	return sbTime.toString();
    }
}
