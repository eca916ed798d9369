// Stand-in for the platform's Site value: uuid, stub, names and its top-level navigation nodes.
package com.torneno.type.cdt;

import com.torneno.platform.Cdt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Site extends Cdt {
  private final List<NavigationNode> pages = new ArrayList<>();

  public Site(Map<String, Object> fields) {
    super("Site", fields);
  }

  public List<NavigationNode> getPages() {
    return pages;
  }

  public Object toTypedValue_Value() {
    Map<String, Object> value = new LinkedHashMap<>(fields);
    value.put("pages", pages.stream().map(NavigationNode::toTypedValue_Value).toArray());
    return value;
  }
}
