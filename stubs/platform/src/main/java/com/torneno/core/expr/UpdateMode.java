// Stand-in for the platform's value update modes.
package com.torneno.core.expr;

public enum UpdateMode {
  DEFAULT
}
