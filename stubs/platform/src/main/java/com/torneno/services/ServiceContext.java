// Stand-in for the platform's service context: the user a service call runs as, and its locale.
package com.torneno.services;

import java.util.Locale;

public interface ServiceContext {
  String getName();

  default Locale getLocale() {
    return Locale.US;
  }
}
