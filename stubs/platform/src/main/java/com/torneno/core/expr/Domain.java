// Stand-in for the platform's expression domains: each prints as its lower-case prefix (pp.id, pm.name).
package com.torneno.core.expr;

public enum Domain {
  PP, PM;

  @Override
  public String toString() {
    return name().toLowerCase();
  }
}
