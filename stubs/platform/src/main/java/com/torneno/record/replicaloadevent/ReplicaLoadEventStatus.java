// Stand-in for the platform's replica load states.
package com.torneno.record.replicaloadevent;

public enum ReplicaLoadEventStatus {
  RUNNING, COMPLETED;

  public String getStatusText() {
    return name();
  }
}
