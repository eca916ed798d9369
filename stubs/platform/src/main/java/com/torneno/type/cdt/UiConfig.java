// Stand-in for the platform's UiConfig value: uuid, context, ui, links, redirect and foreign attributes
// (kept in the value under "@attributes" / "@anyAttribute").
package com.torneno.type.cdt;

import com.torneno.platform.Cdt;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

public class UiConfig extends Cdt implements UiConfigLike<Link> {
  private final Map<QName, String> foreignAttributes = new LinkedHashMap<>();

  public UiConfig(TypeService ts) {
    this("UiConfig", null);
  }

  public UiConfig(TypedValue value, TypeService ts) {
    this("UiConfig", value);
  }

  @SuppressWarnings("unchecked")
  protected UiConfig(String type, TypedValue value) {
    super(type, value);
    Object attributes = fields.remove("@attributes");
    if (attributes instanceof Map && ((Map<String, Object>) attributes).get("@anyAttribute") instanceof Map) {
      ((Map<String, Object>) ((Map<String, Object>) attributes).get("@anyAttribute"))
          .forEach((k, v) -> foreignAttributes.put(QName.valueOf(k), String.valueOf(v)));
    }
  }

  @Override
  public String getUuid() {
    return text("uuid");
  }

  public void setUuid(String uuid) {
    fields.put("uuid", uuid);
  }

  @Override
  public String getContext() {
    return text("context");
  }

  public void setContext(String context) {
    fields.put("context", context);
  }

  @Override
  public TypedValue getUi() {
    return (TypedValue) fields.get("ui");
  }

  public void setUi(Object ui) {
    fields.put("ui", typed(ui));
  }

  public void setLinks(List<Link> links) {
    fields.put("links", links.stream().map(Link::toTypedValue).toArray());
  }

  public Object getRedirect() {
    return bean((TypedValue) fields.get("redirect"));
  }

  public Map<QName, String> getForeignAttributes() {
    return foreignAttributes;
  }

  @Override
  public TypedValue toTypedValue() {
    TypedValue tv = super.toTypedValue();
    if (!foreignAttributes.isEmpty()) {
      Map<String, Object> any = new LinkedHashMap<>();
      foreignAttributes.forEach((k, v) -> any.put(k.toString(), v));
      @SuppressWarnings("unchecked")
      Map<String, Object> value = (Map<String, Object>) tv.getValue();
      value.put("@attributes", Map.of("@anyAttribute", any));
    }
    return tv;
  }
}
