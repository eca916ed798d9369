// Stand-in for the platform's generated value classes: a composite value of a registry type.
package com.torneno.type.cdt;

import com.torneno.platform.Cdt;

import java.util.Map;

public abstract class AbstractCdt extends Cdt {
  protected AbstractCdt(String type, Map<String, Object> fields) {
    super(type, fields);
  }
}
