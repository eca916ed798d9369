// Stand-in for the platform's error codes: the message is the code and its arguments (no bundle).
package com.torneno.suiteapi.common.exceptions;

public enum ErrorCode {
  GENERIC_ERROR,
  APP_TOKEN_MISSING_DEVICE_TOKEN,
  APP_TOKEN_MISSING_PUBLIC_KEY,
  COULD_NOT_RETRIVE_RECORD_DASHBOARD,
  FORMS_COMPONENT_FAILED_VALIDATION,
  AUTHZ_INSUFFICIENT_PRIVILEGES,
  NOTIFICATIONS_DISABLED_IN_ADMIN_CONSOLE,
  NOTIFICATION_ERROR_EMPTY_NULL_RECIPIENTS,
  NOTIFICATION_ERROR_EMPTY_NULL_TITLE,
  NOTIFICATION_ERROR_NULL_LINK,
  NOTIFICATION_ERROR_TOO_MANY_RECIPIENTS;

  public String getMessage(LocaleFormatter formatter, Object... args) {
    return formatter.format(this, args);
  }
}
