// Stand-in for the platform's JSON parser: arrays become ArrayLists, objects Maps, small numbers Integers (org.json).
package com.torneno.type.json.parsers;

import org.json.JSONArray;

public class JsonParserAdapter {
  public static Object fromJsonArray(String json) {
    return new JSONArray(json).toList();
  }
}
