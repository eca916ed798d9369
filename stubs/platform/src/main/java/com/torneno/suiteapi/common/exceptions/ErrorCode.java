// Stand-in for the platform's error codes.
package com.torneno.suiteapi.common.exceptions;

public enum ErrorCode {
  GENERIC_ERROR,
  APP_TOKEN_MISSING_DEVICE_TOKEN,
  APP_TOKEN_MISSING_PUBLIC_KEY,
  COULD_NOT_RETRIVE_RECORD_DASHBOARD,
  FORMS_COMPONENT_FAILED_VALIDATION
}
