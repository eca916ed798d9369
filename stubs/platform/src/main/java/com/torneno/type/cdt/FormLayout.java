// Stand-in for the platform's form layout component: label, contents and buttons.
package com.torneno.type.cdt;

import com.torneno.platform.Cdt;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;

import java.util.List;
import java.util.Map;

public class FormLayout extends Cdt {
  public FormLayout(TypeService ts) {
    super("FormLayout", (Map<String, Object>) null);
  }

  public void setLabel(String label) {
    fields.put("label", label);
  }

  public void setContents(List<TypedValue> contents) {
    fields.put("contents", contents.toArray());
  }
}
