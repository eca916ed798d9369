// Stand-in for the platform's localizer: texts of one resource bundle for one locale, the key itself when missing.
package com.talsatra.bootstrap.localization;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class Localizer {
  private final Locale locale;
  private final ResourceBundle bundle;

  public Localizer(Locale locale, String bundleBaseName) {
    this.locale = locale;
    this.bundle = ResourceBundle.getBundle(bundleBaseName, locale);
  }

  public String getText(String key) {
    return bundle.containsKey(key) ? bundle.getString(key) : key;
  }

  public String getText(String key, Object... parameters) {
    return new MessageFormat(getText(key), locale).format(parameters);
  }
}
