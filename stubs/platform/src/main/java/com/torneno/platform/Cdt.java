// Stand-in support: a composite value of one of the registry's types, held as a Map of its fields.
package com.torneno.platform;

import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.cdt.InternalActionLink;
import com.torneno.type.cdt.InternalReportLink;
import com.torneno.type.cdt.Link;
import com.torneno.type.cdt.NavigationNodeLink;
import com.torneno.type.cdt.SiteInterfaceLink;
import com.torneno.type.cdt.SiteRecordTypeLink;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import javax.xml.namespace.QName;

public class Cdt {
  private static final Map<String, Function<Map<String, Object>, Object>> BEANS = Map.of(
      "Link", Link::new, "InternalActionLink", InternalActionLink::new, "InternalReportLink", InternalReportLink::new,
      "SiteInterfaceLink", SiteInterfaceLink::new, "SiteRecordTypeLink", SiteRecordTypeLink::new,
      "NavigationNodeLink", NavigationNodeLink::new);
  private final String type;
  protected final Map<String, Object> fields;

  protected Cdt(String type, Map<String, Object> fields) {
    this.type = type;
    this.fields = fields == null ? new LinkedHashMap<>() : new LinkedHashMap<>(fields);
  }

  @SuppressWarnings("unchecked")
  protected Cdt(String type, TypedValue value) {
    this(type, value == null ? null : (Map<String, Object>) value.getValue());
  }

  /** The bean of a link value (a typed value of a link type), or the typed value itself. */
  @SuppressWarnings("unchecked")
  public static Object bean(TypedValue tv) {
    if (tv == null) {
      return null;
    }
    Function<Map<String, Object>, Object> bean = BEANS.get(TypeRegistry.get(tv.getInstanceType()).getQualifiedName().getLocalPart());
    return bean == null ? tv : bean.apply((Map<String, Object>) tv.getValue());
  }

  public static TypedValue typed(Object value) {
    return value instanceof Cdt ? ((Cdt) value).toTypedValue() : (TypedValue) value;
  }

  public String getLabel() {
    return text("label");
  }

  protected String text(String field) {
    return (String) fields.get(field);
  }

  public TypedValue toTypedValue() {
    return new TypedValue(TypeRegistry.get(new QName(TypeRegistry.NS, type)).getId(), new LinkedHashMap<>(fields));
  }
}
