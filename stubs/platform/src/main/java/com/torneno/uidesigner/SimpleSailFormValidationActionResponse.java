// Stand-in for the platform's SAIL form validation failure: one message.
package com.torneno.uidesigner;

public class SimpleSailFormValidationActionResponse implements ActionResponse {
  private final String validationMessage;

  public SimpleSailFormValidationActionResponse(String validationMessage) {
    this.validationMessage = validationMessage;
  }

  public String getValidationMessage() {
    return validationMessage;
  }
}
