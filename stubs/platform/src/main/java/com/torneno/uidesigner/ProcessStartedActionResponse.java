// Stand-in for the platform's response to a started process: its id.
package com.torneno.uidesigner;

public class ProcessStartedActionResponse implements ActionResponse {
  private final Long processId;

  public ProcessStartedActionResponse(Long processId) {
    this.processId = processId;
  }

  public Long getProcessId() {
    return processId;
  }
}
