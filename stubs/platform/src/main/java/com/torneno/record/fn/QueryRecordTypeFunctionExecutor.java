// Stand-in for the platform's record query: parameters {recordType, fields, filters {field: value},
// startIndex (1-based), batchSize} over the data file's records; the answer is a data subset
// {startIndex, batchSize, totalCount, data}.
package com.torneno.record.fn;

import com.fasterxml.jackson.databind.JsonNode;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.platform.Records;
import com.torneno.core.expr.TalsatraScriptContext;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class QueryRecordTypeFunctionExecutor {
  @SuppressWarnings("unchecked")
  public Value<?> evaluateQueryRecordTypeFunction(Value<?> queryRecordTypeParameters, TalsatraScriptContext scriptContext,
      PortalsRecordTypeVersionValidatorImpl versionValidator) {
    Map<String, Object> p = (Map<String, Object>) Records.plain(queryRecordTypeParameters);
    JsonNode type = Records.type(String.valueOf(p.get("recordType")));
    versionValidator.validate(type.path("versionUuid").asText(null));
    List<String> fields = p.get("fields") == null ? Records.fields(type) : (List<String>) p.get("fields");
    List<Map<String, Object>> rows = Records.query(type, (Map<String, ?>) p.get("filters"), null, null, true);
    int start = ((Number) p.getOrDefault("startIndex", 1)).intValue();
    int batchSize = ((Number) p.getOrDefault("batchSize", rows.size())).intValue();
    Map<String, Object> subset = new LinkedHashMap<>();
    subset.put("startIndex", start);
    subset.put("batchSize", batchSize);
    subset.put("totalCount", rows.size());
    subset.put("data", rows.stream().skip(start - 1L).limit(batchSize).map(row -> {
      Map<String, Object> projected = new LinkedHashMap<>();
      fields.forEach(f -> projected.put(f, row.get(f)));
      return projected;
    }).collect(Collectors.toList()));
    return Type.wrap(subset);
  }
}
