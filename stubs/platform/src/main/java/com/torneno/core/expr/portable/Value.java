// Stand-in for the platform's expression value: a type and a Java value; composite values are Maps, so a
// path of keys selects or updates inside them.
package com.torneno.core.expr.portable;

import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.UpdateMode;
import com.torneno.platform.PlatformData;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.TalsatraTypeLong;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

public class Value<T> {
  public static final Value<Integer> TRUE = new Value<>(new Type<>(TalsatraTypeLong.BOOLEAN), 1);
  public static final Value<Integer> FALSE = new Value<>(new Type<>(TalsatraTypeLong.BOOLEAN), 0);
  private final Type<T> type;
  private final T value;

  public Value(Type<T> type, T value) {
    this.type = type;
    this.value = value;
  }

  public T getValue() {
    return value;
  }

  @SuppressWarnings("unchecked")
  public static <T> Value<T> valueOf(TypedValue typedValue) {
    return new Value<>(new Type<>(typedValue.getInstanceType()), (T) typedValue.getValue());
  }

  public Value<T> getRuntimeValue() {
    return this;
  }

  /** As a typed value; the Values inside a map become typed values too. */
  public TypedValue toTypedValue() {
    if (!(value instanceof Map)) {
      return new TypedValue(type.getTypeId(), value);
    }
    Map<Object, Object> map = new LinkedHashMap<>();
    ((Map<?, ?>) value).forEach((k, v) -> map.put(k, v instanceof Value ? ((Value<?>) v).toTypedValue() : v));
    return new TypedValue(type.getTypeId(), map);
  }

  public String toJson(JsonContext context) {
    return context.write(value);
  }

  public boolean isNull() {
    return value == null;
  }

  public Type<T> getType() {
    return type;
  }

  public Value<?> select(Value<?>[] path, Object unused) {
    Object v = value;
    for (Value<?> key : path) {
      v = v instanceof TypedValue ? ((TypedValue) v).getValue() : v;
      v = v instanceof Map ? ((Map<?, ?>) v).get(String.valueOf(key.getValue())) : null;
    }
    return v instanceof Value ? (Value<?>) v : new Type<Object>(TalsatraTypeLong.VARIANT).valueOf(v);
  }

  @SuppressWarnings("unchecked")
  public Value<T> update(Value<?>[] path, Value<?> newValue, UpdateMode mode, Object unused) {
    Map<String, Object> root = value instanceof Map ? new LinkedHashMap<>((Map<String, Object>) value) : new LinkedHashMap<>();
    Map<String, Object> at = root;
    for (int i = 0; i < path.length - 1; i++) {
      String key = String.valueOf(path[i].getValue());
      Map<String, Object> next = at.get(key) instanceof Map ? new LinkedHashMap<>((Map<String, Object>) at.get(key)) : new LinkedHashMap<>();
      at.put(key, next);
      at = next;
    }
    at.put(String.valueOf(path[path.length - 1].getValue()), newValue.getValue());
    return new Value<>(type, (T) root);
  }

  /** The value as plain JSON: dictionaries as objects, lists as arrays. */
  public String toJson() {
    return PlatformData.MAPPER.valueToTree(plain(value)).toString();
  }

  private static Object plain(Object v) {
    if (v instanceof Value) {
      return plain(((Value<?>) v).getValue());
    } else if (v instanceof Map) {
      Map<Object, Object> map = new LinkedHashMap<>();
      ((Map<?, ?>) v).forEach((k, item) -> map.put(k, plain(item)));
      return map;
    } else if (v instanceof Object[]) {
      return Arrays.stream((Object[]) v).map(Value::plain).collect(Collectors.toList());
    }
    return v;
  }

  public String get64BitHash() {
    try {
      byte[] digest = MessageDigest.getInstance("SHA-256").digest(canonical(value).getBytes(StandardCharsets.UTF_8));
      return String.format("%016x", java.nio.ByteBuffer.wrap(digest).getLong());
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  private static String canonical(Object v) {
    if (v instanceof Value) {
      return canonical(((Value<?>) v).getValue());
    } else if (v instanceof TypedValue) {
      return ((TypedValue) v).getInstanceType() + ":" + canonical(((TypedValue) v).getValue());
    } else if (v instanceof Dictionary) {
      return canonical(((Dictionary) v).asMap());
    } else if (v instanceof Map) {
      return new TreeMap<>((Map<?, ?>) v).entrySet().stream().map(e -> e.getKey() + "=" + canonical(e.getValue()))
          .collect(Collectors.joining(",", "{", "}"));
    } else if (v instanceof Object[] || v instanceof List) {
      List<?> items = v instanceof List ? (List<?>) v : Arrays.asList((Object[]) v);
      return items.stream().map(Value::canonical).collect(Collectors.joining(",", "[", "]"));
    }
    return String.valueOf(v);
  }
}
