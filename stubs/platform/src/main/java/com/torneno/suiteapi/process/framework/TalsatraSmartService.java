// Stand-in for the platform's smart-service base: run() and the process whose node runs the service.
package com.torneno.suiteapi.process.framework;

import com.torneno.suiteapi.process.exceptions.SmartServiceException;

public abstract class TalsatraSmartService {
  private Long processIdStartedFrom;

  public abstract void run() throws SmartServiceException;

  public Long getProcessIdStartedFrom() {
    return processIdStartedFrom;
  }

  public void setProcessIdStartedFrom(Long processIdStartedFrom) {
    this.processIdStartedFrom = processIdStartedFrom;
  }
}
