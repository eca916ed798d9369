// Stand-in for the platform's calendar helpers: ICU short date and time formats of the locale, Gregorian.
package com.torneno.globalization;

import com.ibm.icu.text.DateFormat;
import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.ULocale;

import java.util.Locale;

public final class CalendarUtils {
  private CalendarUtils() {
  }

  public static String getBootstrapCalendarId() {
    return "gregorian";
  }

  public static DateFormat getDatePickerFormatter(Locale locale, String calendarId) {
    return DateFormat.getDateInstance(calendar(locale, calendarId), DateFormat.SHORT, ULocale.forLocale(locale));
  }

  public static DateFormat getTimePickerFormatter(Locale locale, String calendarId) {
    return DateFormat.getTimeInstance(calendar(locale, calendarId), DateFormat.SHORT, ULocale.forLocale(locale));
  }

  private static Calendar calendar(Locale locale, String calendarId) {
    return Calendar.getInstance(ULocale.forLocale(locale).setKeywordValue("calendar", calendarId));
  }
}
