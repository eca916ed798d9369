// Stand-in for the platform's date and number settings: the locale's decimal symbols.
package com.torneno.ap2;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class DateTimeConfig {
  private DateTimeConfig() {
  }

  public static class DecimalFormatSymbolsWrapper {
    private final DecimalFormatSymbols symbols;

    public DecimalFormatSymbolsWrapper(Locale locale) {
      symbols = DecimalFormatSymbols.getInstance(locale);
    }

    public char getDecimalSeparator() {
      return symbols.getDecimalSeparator();
    }

    public char getGroupingSeparator() {
      return symbols.getGroupingSeparator();
    }
  }
}
