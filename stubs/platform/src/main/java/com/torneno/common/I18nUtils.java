// Stand-in for the platform's locale helpers: the Accept-Language locale, else the primary locale (en-US).
package com.torneno.common;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public class I18nUtils {
  public static Locale getLocaleFromHeaderOrPrimary(HttpServletRequest request) {
    return request != null && request.getHeader("Accept-Language") != null ? request.getLocale() : Locale.US;
  }
}
