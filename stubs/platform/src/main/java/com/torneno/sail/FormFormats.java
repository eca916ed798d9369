// Stand-in for the platform's form formats: SMALL when the client accepts the mobile-small JSON type.
package com.torneno.sail;

import java.util.Map;

public enum FormFormats {
  NORMAL, SMALL;

  public boolean isMobileEnabled() {
    return this == SMALL;
  }

  public static FormFormats from(Map<String, Map<String, String>> mimeParams, FormFormats defaultFormat) {
    return mimeParams.containsKey("application/json+talsatra-mobile-small") ? SMALL : defaultFormat;
  }
}
