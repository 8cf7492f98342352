package util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date parsing with a new SimpleDateFormat per call, so no formatter is shared between threads.
 */
public class ExitDateFormat {

	/**
	 * Returns null when the text does not match the pattern.
	 */
	public static Date parse(String date, String pattern) {
		try {
			return parseDate(date, pattern);
		} catch (ParseException e) {
			return null;
		}
	}

	public static Date parseDate(String date, String pattern) throws ParseException {
		return new SimpleDateFormat(pattern).parse(date);
	}
}
