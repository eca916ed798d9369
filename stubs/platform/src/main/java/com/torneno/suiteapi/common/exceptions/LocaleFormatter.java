// Stand-in for the platform's error message formatter: the code followed by its arguments.
package com.torneno.suiteapi.common.exceptions;

import java.util.Arrays;
import java.util.Locale;

public class LocaleFormatter {
  public LocaleFormatter(Locale locale) {
  }

  public String format(ErrorCode errorCode, Object... args) {
    return args.length == 0 ? errorCode.name() : errorCode.name() + " " + Arrays.toString(args);
  }
}
