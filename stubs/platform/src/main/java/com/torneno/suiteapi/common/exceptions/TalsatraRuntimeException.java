// Stand-in for the platform's unchecked error: an error code and its arguments.
package com.torneno.suiteapi.common.exceptions;

import java.util.Arrays;

public class TalsatraRuntimeException extends RuntimeException {
  private final ErrorCode errorCode;

  public TalsatraRuntimeException(ErrorCode errorCode, Object... args) {
    super(args.length == 0 ? errorCode.name() : errorCode.name() + " " + Arrays.toString(args));
    this.errorCode = errorCode;
  }

  public TalsatraRuntimeException(Throwable cause, ErrorCode errorCode, Object... args) {
    this(errorCode, args);
    initCause(cause);
  }

  public TalsatraRuntimeException(Throwable cause) {
    super(cause);
    this.errorCode = ErrorCode.GENERIC_ERROR;
  }

  public ErrorCode getErrorCode() {
    return errorCode;
  }
}
