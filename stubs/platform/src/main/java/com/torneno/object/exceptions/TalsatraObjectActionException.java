// Stand-in for the platform's failed object action: its error code.
package com.torneno.object.exceptions;

import com.torneno.exceptions.TalsatraErrorCode;

public class TalsatraObjectActionException extends Exception {
  private final TalsatraErrorCode errorCode;

  public TalsatraObjectActionException(TalsatraErrorCode errorCode, String message) {
    super(message);
    this.errorCode = errorCode;
  }

  public TalsatraErrorCode getErrorCode() {
    return errorCode;
  }
}
