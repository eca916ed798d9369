// Stand-in support: the platform's data types (system types and the SAIL types the code names), by id and
// by qualified name. A composite value is a Map of field name to value; a list value an Object[]; the
// list type of type id n has id n + LIST.
package com.torneno.platform;

import com.torneno.suiteapi.type.Datatype;
import com.torneno.suiteapi.type.NamedTypedValue;
import com.torneno.type.TalsatraTypeLong;

import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.namespace.QName;

public final class TypeRegistry {
  public static final String NS = "urn:talsatra:types";
  public static final long LIST = 1000;
  private static final Map<Long, Datatype> BY_ID = new ConcurrentHashMap<>();
  private static final Map<QName, Datatype> BY_NAME = new ConcurrentHashMap<>();
  private static final Long STRING = TalsatraTypeLong.STRING;
  private static final Long VARIANT = TalsatraTypeLong.VARIANT;

  static {
    define(TalsatraTypeLong.NULL, "Null");
    define(TalsatraTypeLong.INTEGER, "Integer");
    define(TalsatraTypeLong.DOUBLE, "Double");
    define(STRING, "String");
    define(TalsatraTypeLong.BOOLEAN, "Boolean");
    define(TalsatraTypeLong.TIMESTAMP, "Timestamp");
    define(TalsatraTypeLong.DICTIONARY, "Dictionary");
    define(VARIANT, "Variant");
    define(100L, "Datatype", "id", TalsatraTypeLong.INTEGER, "name", STRING, "fieldNames", STRING + LIST,
        "fieldTypes", TalsatraTypeLong.INTEGER + LIST);
    define(101L, "UiConfig", "uuid", STRING, "context", STRING, "ui", VARIANT, "links", VARIANT + LIST, "redirect", VARIANT);
    define(102L, "UiComponentsDelta", "modifiedComponents", VARIANT + LIST);
    define(103L, "FormLayout", "label", STRING, "contents", VARIANT + LIST, "buttons", VARIANT + LIST);
    define(104L, "TextField", "_cId", STRING, "label", STRING, "value", STRING, "actions", TalsatraTypeLong.DICTIONARY + LIST);
    define(105L, "Link", "label", STRING, "uri", STRING);
    define(106L, "InternalActionLink", "label", STRING, "urlStub", STRING, "pageUrlStub", STRING);
    define(107L, "InternalReportLink", "label", STRING, "urlStub", STRING, "pageUrlStub", STRING);
    define(108L, "SiteInterfaceLink", "label", STRING, "urlStub", STRING, "pageUrlStub", STRING);
    define(109L, "SiteRecordTypeLink", "label", STRING, "urlStub", STRING, "pageUrlStub", STRING, "searchTerm", STRING);
    define(110L, "NavigationNodeLink", "label", STRING, "baseUrlStub", STRING);
    define(111L, "FormUi", "uuid", STRING, "context", STRING, "ui", VARIANT, "links", VARIANT + LIST, "redirect", VARIANT,
        "taskId", TalsatraTypeLong.INTEGER);
    define(160L, "NestedChoice", "label", STRING, "value", STRING, "typeId", TalsatraTypeLong.INTEGER, "selected", TalsatraTypeLong.BOOLEAN);
    define(161L, "DesignerDtoRecordType", "uuid", STRING, "urlStub", STRING, "name", STRING, "fieldNames", STRING + LIST,
        "fieldTypes", STRING + LIST);
  }

  private TypeRegistry() {
  }

  /** Defines a type: its id, local name (in NS) and, for a composite type, field names and type ids. */
  public static Datatype define(Long id, String name, Object... fields) {
    return define(id, new QName(NS, name), fields);
  }

  /** As define(id, name, fields), in any namespace. */
  public static Datatype define(Long id, QName name, Object... fields) {
    NamedTypedValue[] properties = new NamedTypedValue[fields.length / 2];
    for (int i = 0; i < properties.length; i++) {
      properties[i] = new NamedTypedValue((String) fields[2 * i], (Long) fields[2 * i + 1], null);
    }
    Datatype dt = new Type(id, name, null, properties);
    BY_ID.put(id, dt);
    BY_NAME.put(dt.getQualifiedName(), dt);
    return dt;
  }

  public static Datatype get(Long id) {
    if (id == null) {
      return null;
    }
    Datatype dt = BY_ID.get(id);
    if (dt == null && id > LIST && BY_ID.containsKey(id - LIST)) {
      Datatype of = BY_ID.get(id - LIST);
      QName name = of.getQualifiedName();
      dt = new Type(id, new QName(name.getNamespaceURI(), name.getLocalPart() + "?list"), of.getId(), new NamedTypedValue[0]);
      BY_ID.put(id, dt);
      BY_NAME.put(dt.getQualifiedName(), dt);
    }
    return dt;
  }

  /** The types defined so far (not the list types), by id. */
  public static Datatype[] all() {
    return BY_ID.values().stream().filter(dt -> dt.getTypeof() == null).sorted(Comparator.comparing(Datatype::getId))
        .toArray(Datatype[]::new);
  }

  public static Datatype get(QName qualifiedName) {
    String local = qualifiedName.getLocalPart();
    if (local.endsWith("?list")) {
      Datatype of = get(new QName(qualifiedName.getNamespaceURI(), local.substring(0, local.length() - 5)));
      return of == null ? null : get(of.getList());
    }
    return BY_NAME.get(qualifiedName);
  }

  private record Type(Long getId, QName getQualifiedName, Long getTypeof, NamedTypedValue[] getInstanceProperties)
      implements Datatype {
    @Override
    public Long getList() {
      return getTypeof == null ? getId + LIST : null;
    }

    @Override
    public String toString() {
      return getQualifiedName + "#" + getId;
    }
  }
}
