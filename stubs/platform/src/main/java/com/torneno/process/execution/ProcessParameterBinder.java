// Stand-in for the platform's parameter binder: each declared parameter takes the dictionary entry of its name,
// refused unless it fits the declared type.
package com.torneno.process.execution;

import com.torneno.suiteapi.process.ProcessVariable;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.TalsatraTypeLong;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProcessParameterBinder {
  public ProcessParameterBinder(TypeService typeService) {
  }

  public Iterable<ProcessVariable> bindValuesToParams(ProcessVariable[] params, TypedValue values) {
    Map<String, Object> byName = new HashMap<>();
    if (values != null) {
      ((Map<?, ?>) values.getValue()).forEach((k, v) -> byName.put(String.valueOf(plain(k)), v));
    }
    List<ProcessVariable> bound = new ArrayList<>();
    for (ProcessVariable p : params) {
      Object value = byName.containsKey(p.getName()) ? fit(p, byName.get(p.getName())) : p.getValue();
      bound.add(new ProcessVariable(p.getName(), p.getInstanceType(), value, p.isHidden()));
    }
    return bound;
  }

  // A value fits when it is null, of the declared type (or the declared type is Variant), or an integer for a decimal.
  private static Object fit(ProcessVariable p, Object v) {
    Long declared = p.getInstanceType();
    Long type = v instanceof TypedValue && plain(v) != null ? ((TypedValue) v).getInstanceType() : declared;
    if (TalsatraTypeLong.DOUBLE.equals(declared) && TalsatraTypeLong.INTEGER.equals(type)) {
      return ((Number) plain(v)).doubleValue();
    } else if (!type.equals(declared) && !TalsatraTypeLong.VARIANT.equals(declared)) {
      throw new IllegalArgumentException("Parameter " + p.getName() + " of type " + declared + " takes no value of type " + type);
    }
    return plain(v);
  }

  private static Object plain(Object o) {
    return o instanceof TypedValue ? ((TypedValue) o).getValue() : o;
  }
}
