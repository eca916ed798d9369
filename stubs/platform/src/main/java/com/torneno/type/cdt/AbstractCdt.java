// Stand-in for the platform's generated CDT base: a value of a registry type, held as a Map of its fields.
package com.torneno.type.cdt;

import com.torneno.platform.Cdt;
import com.torneno.suiteapi.type.TypedValue;

import java.util.Map;

public abstract class AbstractCdt extends Cdt {
  protected AbstractCdt(String type, Map<String, Object> fields) {
    super(type, fields);
  }

  protected AbstractCdt(String type, TypedValue value) {
    super(type, value);
  }

  /** The value part of toTypedValue(): the field map. */
  public Object toTypedValue_Value() {
    return toTypedValue().getValue();
  }
}
