// Stand-in for the platform's locale settings: the supported locales as language tags (en-US and de-DE
// unless the data file's configuration sets "supportedLocales").
package com.torneno.common.i18n;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class LocaleConfig {
  private List<String> supportedLocales = List.of("en-US", "de-DE");

  public Set<Locale> getSupportedLocales() {
    Set<Locale> locales = new LinkedHashSet<>();
    supportedLocales.forEach(tag -> locales.add(Locale.forLanguageTag(tag)));
    return locales;
  }
}
