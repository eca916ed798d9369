// Stand-in for the platform's ProcessInfo type: process properties (pp), model properties (pm) and variables (pv).
package com.torneno.type.cdt;

import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;

public class ProcessInfo {
  private TypedValue pp;
  private TypedValue pm;
  private TypedValue pv;

  public ProcessInfo(TypeService typeService) {
  }

  public TypedValue getPp() {
    return pp;
  }

  public void setPp(TypedValue pp) {
    this.pp = pp;
  }

  public TypedValue getPm() {
    return pm;
  }

  public void setPm(TypedValue pm) {
    this.pm = pm;
  }

  public TypedValue getPv() {
    return pv;
  }

  public void setPv(TypedValue pv) {
    this.pv = pv;
  }
}
