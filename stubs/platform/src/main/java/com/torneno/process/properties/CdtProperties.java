// Stand-in support for the platform's property beans: the properties set so far, written out as a dictionary.
package com.torneno.process.properties;

import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.TalsatraTypeLong;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class CdtProperties {
  private final Map<String, Object> properties = new LinkedHashMap<>();

  protected void put(String name, Object value) {
    properties.put(name, value);
  }

  public void setId(Long id) {
    put("id", id);
  }

  public void setName(String name) {
    put("name", name);
  }

  public void setTimeZone(String timeZone) {
    put("timeZone", timeZone);
  }

  public void setStarred(Boolean starred) {
    put("starred", starred);
  }

  public void setParentId(Long parentId) {
    put("parentId", parentId);
  }

  public void setParentName(String parentName) {
    put("parentName", parentName);
  }

  public TypedValue toTypedValue() {
    return new TypedValue(TalsatraTypeLong.DICTIONARY, new LinkedHashMap<>(properties));
  }
}
