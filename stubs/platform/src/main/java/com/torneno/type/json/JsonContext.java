// Stand-in for the platform's JSON conversion settings and state: the type provider, two flags, the field
// value hook, schema embedding (the composite types visited, filtered by the callback) and the
// conversion itself. A composite is {"#t": type, field: value...}; other values in "any type"
// positions are {"#t": type, "#v": value}; "#s" holds the embedded schema.
package com.torneno.type.json;

import com.torneno.platform.TypeRegistry;
import com.torneno.suiteapi.type.Datatype;
import com.torneno.suiteapi.type.NamedTypedValue;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.ExtendedDataTypeProvider;
import com.torneno.type.TalsatraTypeLong;

import java.lang.reflect.Array;
import java.sql.Timestamp;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

public class JsonContext {
  private static final Long SCHEMA = 100L;
  /** The Java item class of a list of these types (a list of strings is a String[]), as the platform reads them. */
  private static final Map<Long, Class<?>> ITEM_CLASSES = Map.of(TalsatraTypeLong.VARIANT, TypedValue.class,
      TalsatraTypeLong.STRING, String.class, TalsatraTypeLong.INTEGER, Long.class, TalsatraTypeLong.DOUBLE, Double.class);
  private final ExtendedDataTypeProvider provider;
  private boolean talsatraNamespaceInSystemTypes;
  private boolean recordTypeInformation;
  private CdtFieldValueOverwriter fieldValueOverwriter;
  private boolean embedSchema;
  private EmbeddedSchemaCallback embeddedSchemaCallback;
  private final Set<Long> visited = new HashSet<>();
  private final Set<Long> embedded = new LinkedHashSet<>();

  public JsonContext(ExtendedDataTypeProvider provider) {
    this.provider = provider;
  }

  public void includeTalsatraNamespaceInSystemTypes() {
    talsatraNamespaceInSystemTypes = true;
  }

  public void alwaysAddRecordTypeInformation() {
    recordTypeInformation = true;
  }

  public void setFieldValueOverwriter(CdtFieldValueOverwriter overwriter) {
    this.fieldValueOverwriter = overwriter;
  }

  public JsonContext embedSchema() {
    embedSchema = true;
    return this;
  }

  public JsonContext setEmbeddedSchemaCallback(EmbeddedSchemaCallback callback) {
    this.embeddedSchemaCallback = callback;
    return this;
  }

  /** The type a "#t" name stands for: "name", "{namespace}name", either with "?list". */
  public Datatype getDatatype(String typeName) {
    QName name = typeName.startsWith("{") ? QName.valueOf(typeName) : new QName(TypeRegistry.NS, typeName);
    Datatype dt = provider.getTypeByQualifiedName(name);
    if (dt == null) {
      throw new IllegalArgumentException("Unknown type " + typeName);
    }
    return dt;
  }

  /** The schema of the given types: a list of Datatype values (id, name, field names and types). */
  public TypedValue getSchemaToEmbed(Set<Long> typeIds) {
    List<Object> schema = new ArrayList<>();
    for (Long id : typeIds) {
      Datatype dt = provider.getType(id);
      NamedTypedValue[] fields = dt.getInstanceProperties();
      Map<String, Object> entry = new LinkedHashMap<>();
      entry.put("id", id);
      entry.put("name", typeName(dt));
      entry.put("fieldNames", Arrays.stream(fields).map(NamedTypedValue::getName).toArray());
      entry.put("fieldTypes", Arrays.stream(fields).map(NamedTypedValue::getInstanceType).toArray());
      schema.add(entry);
    }
    return new TypedValue(provider.getType(SCHEMA).getList(), schema.toArray());
  }

  String typeName(Datatype dt) {
    if (dt.getTypeof() != null) {
      return typeName(provider.getType(dt.getTypeof())) + "?list";
    }
    QName name = dt.getQualifiedName();
    return TypeRegistry.NS.equals(name.getNamespaceURI()) && !talsatraNamespaceInSystemTypes ? name.getLocalPart() : name.toString();
  }

  Object toJson(TypedValue tv) {
    Object jo = write(tv.getInstanceType(), tv.getValue(), true);
    if (embedSchema && !embedded.isEmpty()) {
      JsonObject.put(jo, "#s", new JsonContext(provider).toJson(getSchemaToEmbed(embedded)));
    }
    return jo;
  }

  @SuppressWarnings("unchecked")
  private Object write(Long typeId, Object value, boolean typed) {
    Datatype dt = provider.getType(typeId);
    if (value instanceof TypedValue && !TalsatraTypeLong.VARIANT.equals(typeId)) {
      value = ((TypedValue) value).getValue();
    }
    Object jv;
    if (TalsatraTypeLong.VARIANT.equals(typeId)) {
      return value == null ? null : write(((TypedValue) value).getInstanceType(), ((TypedValue) value).getValue(), true);
    } else if (value == null) {
      jv = null;
    } else if (dt.getTypeof() != null) {
      List<Object> list = new ArrayList<>();
      for (Object item : value instanceof List ? (List<?>) value : Arrays.asList((Object[]) value)) {
        list.add(write(dt.getTypeof(), item, false));
      }
      jv = list;
    } else if (dt.getInstanceProperties().length > 0) {
      visit(dt);
      Map<String, Object> cdt = (Map<String, Object>) value;
      Map<String, Object> jo = new LinkedHashMap<>();
      jo.put("#t", typeName(dt));
      for (NamedTypedValue field : dt.getInstanceProperties()) {
        Object fieldValue = write(field.getInstanceType(), cdt.get(field.getName()), false);
        if (fieldValue != null && fieldValueOverwriter != null) {
          fieldValue = fieldValueOverwriter.overwrite(dt, field.getName(), fieldValue);
        }
        if (fieldValue != null) {
          jo.put(field.getName(), fieldValue);
        }
      }
      if (cdt.get("@attributes") != null) {
        jo.put("@attributes", cdt.get("@attributes"));
      }
      return jo;
    } else if (TalsatraTypeLong.DICTIONARY.equals(typeId)) {
      Map<String, Object> jo = new LinkedHashMap<>();
      ((Map<String, ?>) value).forEach((k, v) -> jo.put(k, v instanceof TypedValue ? write(TalsatraTypeLong.VARIANT, v, true) : v));
      jv = jo;
    } else if (TalsatraTypeLong.BOOLEAN.equals(typeId)) {
      jv = value instanceof Number ? ((Number) value).intValue() != 0 : value;
    } else if (value instanceof Date) {
      jv = ((Date) value).toInstant().toString();
    } else {
      jv = value;
    }
    if (!typed) {
      return jv;
    }
    Map<String, Object> jo = new LinkedHashMap<>();
    jo.put("#t", typeName(dt));
    jo.put("#v", jv);
    return jo;
  }

  private void visit(Datatype dt) {
    if (visited.add(dt.getId()) && embedSchema && (embeddedSchemaCallback == null || embeddedSchemaCallback.embedDatatype(dt))) {
      embedded.add(dt.getId());
    }
  }

  /** A value in an "any type" position: typed by its "#t", else by its JSON kind. */
  @SuppressWarnings("unchecked")
  TypedValue read(Object json) {
    if (json instanceof Map && ((Map<String, Object>) json).get("#t") instanceof String) {
      Datatype dt = getDatatype((String) ((Map<String, Object>) json).get("#t"));
      return new TypedValue(dt.getId(), read(dt.getId(), json));
    }
    Long type = json == null ? TalsatraTypeLong.NULL : json instanceof String ? TalsatraTypeLong.STRING
        : json instanceof Boolean ? TalsatraTypeLong.BOOLEAN : json instanceof Double ? TalsatraTypeLong.DOUBLE
        : json instanceof Number ? TalsatraTypeLong.INTEGER : json instanceof Map ? TalsatraTypeLong.DICTIONARY
        : TalsatraTypeLong.VARIANT + TypeRegistry.LIST;
    return new TypedValue(type, read(type, json));
  }

  @SuppressWarnings("unchecked")
  private Object read(Long typeId, Object json) {
    Datatype dt = provider.getType(typeId);
    if (TalsatraTypeLong.VARIANT.equals(typeId)) {
      return json == null ? null : read(json);
    }
    if (json instanceof Map && ((Map<String, Object>) json).containsKey("#v")) {
      json = ((Map<String, Object>) json).get("#v");
    }
    if (json == null) {
      return null;
    } else if (dt.getTypeof() != null) {
      Class<?> item = ITEM_CLASSES.getOrDefault(dt.getTypeof(), Object.class);
      return ((List<Object>) json).stream().map(i -> read(dt.getTypeof(), i)).toArray(n -> (Object[]) Array.newInstance(item, n));
    } else if (dt.getInstanceProperties().length > 0) {
      Map<String, Object> jo = (Map<String, Object>) json;
      Map<String, Object> cdt = new LinkedHashMap<>();
      for (NamedTypedValue field : dt.getInstanceProperties()) {
        if (jo.get(field.getName()) != null) {
          cdt.put(field.getName(), read(field.getInstanceType(), jo.get(field.getName())));
        }
      }
      if (jo.get("@attributes") != null) {
        cdt.put("@attributes", jo.get("@attributes"));
      }
      return cdt;
    } else if (TalsatraTypeLong.DICTIONARY.equals(typeId)) {
      Map<String, Object> dictionary = new LinkedHashMap<>();
      ((Map<String, Object>) json).forEach((k, v) -> dictionary.put(k, read(v)));
      return dictionary;
    } else if (TalsatraTypeLong.INTEGER.equals(typeId)) {
      return ((Number) json).longValue();
    } else if (TalsatraTypeLong.DOUBLE.equals(typeId)) {
      return ((Number) json).doubleValue();
    } else if (TalsatraTypeLong.STRING.equals(typeId)) {
      return json.toString();
    } else if (TalsatraTypeLong.TIMESTAMP.equals(typeId)) {
      return Timestamp.from(Instant.parse(json.toString()));
    }
    return json;
  }
}
