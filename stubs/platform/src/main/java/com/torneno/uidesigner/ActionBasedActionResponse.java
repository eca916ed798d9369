// Stand-in for the platform's response to an action that ended the UI: the action.
package com.torneno.uidesigner;

import com.torneno.core.expr.SaveRequestEvent;

public class ActionBasedActionResponse implements ActionResponse {
  private final SaveRequestEvent.Action cause;

  public ActionBasedActionResponse(SaveRequestEvent.Action cause) {
    this.cause = cause;
  }

  public SaveRequestEvent.Action getCause() {
    return cause;
  }
}
