// Stand-in for the platform's JSON object helpers: a JSON object is a java.util.Map.
package com.torneno.type.json;

import java.util.Map;

public class JsonObject {
  public static Object get(Object jsonObject, String key) {
    return ((Map<?, ?>) jsonObject).get(key);
  }

  public static boolean has(Object jsonObject, String key) {
    return ((Map<?, ?>) jsonObject).containsKey(key);
  }
}
