// Stand-in for the platform's tracing contexts.
package com.torneno.tracing;

public enum TracingContext {
  RECORDS,
  FILE_UPLOAD;

  public String getConfigName() {
    return name().toLowerCase();
  }
}
