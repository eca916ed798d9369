// Stand-in for the platform's smart-service failure: the error code or message key, then its arguments, as
// the message.
package com.torneno.suiteapi.process.exceptions;

import com.torneno.suiteapi.common.exceptions.ErrorCode;

import java.util.Arrays;

public class SmartServiceException extends Exception {
  public SmartServiceException(ErrorCode code) {
    super(code.name());
  }

  public SmartServiceException(ErrorCode code, Throwable cause, Object... args) {
    this(code.name(), cause, args);
  }

  public SmartServiceException(String messageKey, Throwable cause, Object... args) {
    super(args.length == 0 ? messageKey : messageKey + " " + Arrays.toString(args), cause);
  }

  public String getExceptionClassName() {
    return (getCause() != null ? getCause() : this).getClass().getName();
  }
}
