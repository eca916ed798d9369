// Stand-in for the platform's error builder: a throwable's error code (a TalsatraException's, else the
// default, else GENERIC_ERROR) with its class as title and its message.
package com.torneno.exceptions;

import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.common.exceptions.TalsatraException;

import java.util.Locale;

public final class TalsatraErrorBuilder {
  private TalsatraErrorBuilder() {
  }

  public static TalsatraError fromThrowable(Locale locale, Throwable t) {
    return fromThrowable(locale, t, ErrorCode.GENERIC_ERROR);
  }

  public static TalsatraError fromThrowable(Locale locale, Throwable t, ErrorCode defaultCode) {
    ErrorCode code = t instanceof TalsatraException ? ((TalsatraException) t).getErrorCode() : defaultCode;
    return new TalsatraError(code.name(), t.getClass().getSimpleName(), String.valueOf(t.getMessage()));
  }
}
