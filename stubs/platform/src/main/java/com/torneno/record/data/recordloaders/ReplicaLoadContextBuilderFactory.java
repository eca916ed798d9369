// Stand-in for the platform's replica load settings factory.
package com.torneno.record.data.recordloaders;

public interface ReplicaLoadContextBuilderFactory {
  default ReplicaLoadContext.Builder create() {
    return new ReplicaLoadContext.Builder();
  }
}
