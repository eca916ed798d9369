// Stand-in for the platform's replica load settings: the cause of the load.
package com.torneno.record.data.recordloaders;

import com.torneno.record.service.ReplicaLoadCause;

public class ReplicaLoadContext {
  private final ReplicaLoadCause cause;

  private ReplicaLoadContext(ReplicaLoadCause cause) {
    this.cause = cause;
  }

  public ReplicaLoadCause getCause() {
    return cause;
  }

  public static class Builder {
    private ReplicaLoadCause cause;

    public Builder cause(ReplicaLoadCause cause) {
      this.cause = cause;
      return this;
    }

    public ReplicaLoadContext build() {
      return new ReplicaLoadContext(cause);
    }
  }
}
