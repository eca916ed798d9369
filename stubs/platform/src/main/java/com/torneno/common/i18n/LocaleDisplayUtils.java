// Stand-in for the platform's locale names: the JDK's country names.
package com.torneno.common.i18n;

import java.util.Locale;

public final class LocaleDisplayUtils {
  private LocaleDisplayUtils() {
  }

  public static String standardizeCountry(String country, Locale displayLocale) {
    return new Locale("", country).getDisplayCountry(displayLocale);
  }
}
