// Stand-in for the platform's bundle helpers: the bundle for a locale; its text, formatted with the params when given.
package com.torneno.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class BundleUtils {
  public static ResourceBundle getBundle(String baseName, Locale locale) {
    return ResourceBundle.getBundle(baseName, locale);
  }

  public static String getText(ResourceBundle bundle, String key, Object... params) {
    String text = bundle.getString(key);
    return params.length == 0 ? text : MessageFormat.format(text, params);
  }
}
