// Stand-in for the platform's validation result: its error code.
package com.torneno.suiteapi.common;

import com.torneno.exceptions.TalsatraErrorCode;

public class ValidationItem {
  private final TalsatraErrorCode validationCode;

  public ValidationItem(TalsatraErrorCode validationCode) {
    this.validationCode = validationCode;
  }

  public TalsatraErrorCode getValidationCode() {
    return validationCode;
  }
}
