// Stand-in for the platform's tracing contexts.
package com.torneno.tracing;

public enum TracingContext {
  RECORDS;

  public String getConfigName() {
    return name().toLowerCase();
  }
}
