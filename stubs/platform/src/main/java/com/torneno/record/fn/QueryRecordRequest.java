// Stand-in for the platform's portal record query request: the query's parameters (a Value) and the record type
// version the portal was built against.
package com.torneno.record.fn;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

public class QueryRecordRequest {
  private Value<?> queryRecordTypeParameters;
  private String recordTypeVersionUuid;

  public static Gson getGsonWithValueAdapter() {
    return new GsonBuilder()
        .registerTypeHierarchyAdapter(Value.class, (JsonDeserializer<Value<?>>) (json, t, c) -> Type.wrap(Type.MAP.fromJson(json.toString())))
        .create();
  }

  public Value<?> getQueryRecordTypeParameters() {
    return queryRecordTypeParameters;
  }

  public String getRecordTypeVersionUuid() {
    return recordTypeVersionUuid;
  }
}
