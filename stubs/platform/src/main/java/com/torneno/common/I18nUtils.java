// Stand-in for the platform's locale helpers: the Accept-Language locale, else the primary locale (en-US); lists
// in the UI are separated by ';'.
package com.torneno.common;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public class I18nUtils {
  public static Locale getLocaleFromHeaderOrPrimary(HttpServletRequest request) {
    return request != null && request.getHeader("Accept-Language") != null ? request.getLocale() : Locale.US;
  }

  public static char getUiMultipleValuesDelimiter(Locale locale) {
    return ';';
  }
}
