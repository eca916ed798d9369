// Stand-in for the platform's checked error: an error code and its arguments, or a cause.
package com.torneno.suiteapi.common.exceptions;

import java.util.Arrays;

public class TalsatraException extends Exception {
  private final ErrorCode errorCode;

  public TalsatraException(ErrorCode errorCode, Object... args) {
    super(args.length == 0 ? errorCode.name() : errorCode.name() + " " + Arrays.toString(args));
    this.errorCode = errorCode;
  }

  public TalsatraException(Throwable cause) {
    super(cause);
    this.errorCode = ErrorCode.GENERIC_ERROR;
  }

  public ErrorCode getErrorCode() {
    return errorCode;
  }
}
