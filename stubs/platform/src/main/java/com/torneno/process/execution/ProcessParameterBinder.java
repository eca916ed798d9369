// Stand-in for the platform's parameter binder: each declared parameter takes the dictionary entry of its name.
package com.torneno.process.execution;

import com.torneno.suiteapi.process.ProcessVariable;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;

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
      ((Map<?, ?>) values.getValue()).forEach((k, v) -> byName.put(String.valueOf(plain(k)), plain(v)));
    }
    List<ProcessVariable> bound = new ArrayList<>();
    for (ProcessVariable p : params) {
      Object value = byName.containsKey(p.getName()) ? byName.get(p.getName()) : p.getValue();
      bound.add(new ProcessVariable(p.getName(), p.getInstanceType(), value, p.isHidden()));
    }
    return bound;
  }

  private static Object plain(Object o) {
    return o instanceof TypedValue ? ((TypedValue) o).getValue() : o;
  }
}
