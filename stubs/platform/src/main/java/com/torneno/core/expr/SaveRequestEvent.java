// Stand-in for the platform's SAIL save request event: the actions that cause a save.
package com.torneno.core.expr;

public final class SaveRequestEvent {
  private SaveRequestEvent() {
  }

  public enum Action {
    SUBMIT, CANCEL
  }
}
