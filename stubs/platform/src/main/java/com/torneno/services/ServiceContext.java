// Stand-in for the platform's service context: the acting user and locale.
package com.torneno.services;

import java.util.Locale;

public interface ServiceContext {
  String getName();

  Locale getLocale();
}
