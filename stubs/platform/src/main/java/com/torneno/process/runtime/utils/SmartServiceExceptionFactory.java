// Stand-in for the platform's smart-service failure factory: the message key and arguments, not localized.
package com.torneno.process.runtime.utils;

import com.torneno.suiteapi.process.exceptions.SmartServiceException;

public final class SmartServiceExceptionFactory {
  private SmartServiceExceptionFactory() {
  }

  public static SmartServiceException createException(Class<?> source, Throwable cause, String messageKey, Object... args) {
    return new SmartServiceException(messageKey, cause, args);
  }
}
