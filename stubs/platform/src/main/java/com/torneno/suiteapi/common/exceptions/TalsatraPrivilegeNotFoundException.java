// Stand-in for the platform's "not found or not permitted" error: an unchecked error with an error code.
package com.torneno.suiteapi.common.exceptions;

public class TalsatraPrivilegeNotFoundException extends TalsatraRuntimeException {
  public TalsatraPrivilegeNotFoundException(ErrorCode errorCode, Object... args) {
    super(errorCode, args);
  }

  public TalsatraPrivilegeNotFoundException(Throwable cause, ErrorCode errorCode, Object... args) {
    super(cause, errorCode, args);
  }
}
