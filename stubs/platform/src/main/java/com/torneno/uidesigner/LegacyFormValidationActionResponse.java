// Stand-in for the platform's legacy form validation failure: messages per parameter id.
package com.torneno.uidesigner;

import java.util.List;
import java.util.Map;

public class LegacyFormValidationActionResponse implements ActionResponse {
  private final Map<String, List<String>> validationMessages;

  public LegacyFormValidationActionResponse(Map<String, List<String>> validationMessages) {
    this.validationMessages = validationMessages;
  }

  public Map<String, List<String>> getValidationMessages() {
    return validationMessages;
  }
}
