// Stand-in for the platform's process expression groups.
package com.torneno.process.execution.service;

public enum ExpressionGroupType {
  ERT_P_NAME, ERT_P_DEADLINE;

  public int intValue() {
    return ordinal();
  }
}
