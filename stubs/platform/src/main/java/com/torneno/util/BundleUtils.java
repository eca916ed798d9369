// Stand-in for the platform's bundle helpers: the bundle's text, formatted with the params when given; bundles
// named after a class are "text.java." + its name; a locale without a bundle falls back to the base one, not to
// the server's locale.
package com.torneno.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class BundleUtils {
  public static ResourceBundle getBundle(String baseName, Locale locale) {
    return ResourceBundle.getBundle(baseName, locale, ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_DEFAULT));
  }

  public static String getBundleName(Class<?> type) {
    return "text.java." + type.getName();
  }

  public static String getText(ResourceBundle bundle, String key, Object... params) {
    String text = bundle.getString(key);
    return params.length == 0 ? text : MessageFormat.format(text, params);
  }
}
