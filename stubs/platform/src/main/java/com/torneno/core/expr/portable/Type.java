// Stand-in for the platform's expression types: a type id that wraps Java values into Values; fromJson reads
// plain JSON (a map's entries and nested maps as Values, booleans as 1/0).
package com.torneno.core.expr.portable;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.torneno.core.Constants;
import com.torneno.core.data.Dictionary;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.data.Variant;
import com.torneno.platform.PlatformData;
import com.torneno.platform.TypeRegistry;
import com.torneno.type.TalsatraTypeLong;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

public class Type<T> {
  public static final Type<Integer> PROCESS = new Type<>(20L);
  public static final Type<String> STRING = new Type<>(TalsatraTypeLong.STRING);
  public static final Type<Dictionary> DICTIONARY = new Type<>(TalsatraTypeLong.DICTIONARY);
  public static final Type<ImmutableDictionary> MAP = new Type<>(TalsatraTypeLong.DICTIONARY);
  public static final Type<Integer> INTEGER = new Type<>(TalsatraTypeLong.INTEGER);
  public static final Type<Integer> PROCESS_MODEL = new Type<>(21L);
  public static final Type<Variant> VARIANT = new Type<>(TalsatraTypeLong.VARIANT);
  public static final Type<Timestamp> TIMESTAMP = new Type<>(TalsatraTypeLong.TIMESTAMP);

  private final Long typeId;

  public Type(Long typeId) {
    this.typeId = typeId;
  }

  public static Type<?> getType(QName qname) {
    return new Type<>(TypeRegistry.get(qname).getId());
  }

  public static Type[] getType(Long[] typeIds) {
    return Arrays.stream(typeIds).map(Type::new).toArray(Type[]::new);
  }

  public Type<Object[]> listOf() {
    return new Type<>(TypeRegistry.get(typeId).getList());
  }

  public Value<T> valueOf(T value) {
    return new Value<>(this, value);
  }

  public Long getTypeId() {
    return typeId;
  }

  @SuppressWarnings("unchecked")
  public T fromJson(String json) {
    try {
      Object plain = PlatformData.MAPPER.readValue(json, Object.class);
      return (T) (this == DICTIONARY ? new Dictionary((Map<String, Object>) plain) : wrap(plain).getValue());
    } catch (JsonProcessingException e) {
      throw new IllegalArgumentException("Not JSON: " + e.getOriginalMessage(), e);
    }
  }

  /** A plain Java value (as read from JSON) as a Value of its type. */
  @SuppressWarnings("unchecked")
  public static Value<?> wrap(Object o) {
    if (o instanceof Value) {
      return (Value<?>) o;
    } else if (o instanceof Map) {
      Map<String, Value> map = new LinkedHashMap<>();
      ((Map<String, Object>) o).forEach((k, v) -> map.put(k, wrap(v)));
      return MAP.valueOf(new ImmutableDictionary(map));
    } else if (o instanceof Boolean) {
      return new Value<>(new Type<>(TalsatraTypeLong.BOOLEAN), (Boolean) o ? Constants.BOOLEAN_TRUE : Constants.BOOLEAN_FALSE);
    } else if (o instanceof List) {
      return new Value<>(new Type<>(TalsatraTypeLong.VARIANT + 1000), ((List<?>) o).toArray());
    }
    Long type = o instanceof String ? TalsatraTypeLong.STRING : o instanceof Double ? TalsatraTypeLong.DOUBLE
        : o instanceof Number ? TalsatraTypeLong.INTEGER : TalsatraTypeLong.VARIANT;
    return new Value<>(new Type<>(type), o);
  }
}
