// The host's part: `smart-service NAME inputs.json [data file]` runs one smart service as the process engine
// would (created by its schema id, inputs set by name, run, outputs read) and prints its outputs and what the
// stand-ins recorded. NAME is a schema id or its last part (start-process-2, send-push-notification, ...).
package com.torneno.host;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.torneno.common.monitoring.ProductMetricsAggregatedDataCollector;
import com.torneno.core.Constants;
import com.torneno.platform.PlatformData;
import com.torneno.process.engine.ProcessEngine;
import com.torneno.process.engine.PushNotificationSender;
import com.torneno.process.engine.SmartServiceRegistry;
import com.torneno.suiteapi.common.LocalObject;
import com.torneno.suiteapi.process.framework.Input;
import com.torneno.suiteapi.process.framework.Required;
import com.torneno.suiteapi.process.framework.TalsatraSmartService;
import com.torneno.suiteapi.type.NamedTypedValue;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.TalsatraTypeLong;
import com.torneno.type.external.writetodatastore.WriteToDataStoreCore;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class SmartServiceCommand {
  private static final ObjectMapper OUT = new ObjectMapper().disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
      .enable(SerializationFeature.INDENT_OUTPUT)
      .registerModule(new SimpleModule()
          .addSerializer(TypedValue.class, new JsonSerializer<TypedValue>() {
            @Override
            public void serialize(TypedValue tv, JsonGenerator gen, SerializerProvider sp) throws IOException {
              sp.defaultSerializeValue(tv.getValue(), gen);
            }
          })
          .addKeySerializer(TypedValue.class, new JsonSerializer<TypedValue>() {
            @Override
            public void serialize(TypedValue tv, JsonGenerator gen, SerializerProvider sp) throws IOException {
              gen.writeFieldName(String.valueOf(tv.getValue()));
            }
          }));

  private SmartServiceCommand() {
  }

  static void main(String[] args) throws Exception {
    if (args.length < 2) {
      System.err.println("usage: smart-service NAME inputs.json [data file]");
      System.exit(2);
    }
    Serve.load(args.length > 2 ? args[2] : Serve.DEFAULT_DATA);
    SmartServices.register();
    Map<String, Object> report = new LinkedHashMap<>();
    report.put("smartService", schemaId(args[0]));
    int status = 0;
    try {
      report.put("outputs", SmartServiceRegistry.outputs(execute(args[0], PlatformData.MAPPER.readTree(Paths.get(args[1]).toFile()))));
    } catch (Exception e) {
      report.put("error", String.valueOf(e));
      report.put("cause", e.getCause() == null ? null : String.valueOf(e.getCause()));
      status = 1;
    }
    report.put("startedProcesses", ProcessEngine.startedProcesses());
    report.put("sentPayloads", PushNotificationSender.sent());
    report.put("dataStoreRows", WriteToDataStoreCore.rows());
    report.put("productMetrics", ProductMetricsAggregatedDataCollector.counts());
    System.out.println(OUT.writeValueAsString(report));
    System.exit(status);
  }

  static String schemaId(String name) {
    return SmartServiceRegistry.isRegistered(name) ? name : SmartServices.PREFIX + name;
  }

  /** Creates the smart service, sets each input of the JSON object by its name, checks the required ones, and runs it. */
  static TalsatraSmartService execute(String name, JsonNode inputs) throws Exception {
    TalsatraSmartService service = SmartServiceRegistry.create(schemaId(name));
    Map<String, Method> setters = SmartServiceRegistry.inputs(service.getClass());
    List<NamedTypedValue> dynamicInputs = new ArrayList<>();
    for (Iterator<Map.Entry<String, JsonNode>> it = inputs.fields(); it.hasNext(); ) {
      Map.Entry<String, JsonNode> input = it.next();
      Method setter = setters.get(input.getKey());
      if (setter != null) {
        setter.invoke(service, convert(input.getValue(), setter.getParameterTypes()[0]));
      } else {
        TypedValue tv = typedValue(input.getValue());
        dynamicInputs.add(new NamedTypedValue(input.getKey(), tv.getInstanceType(), tv.getValue()));
      }
    }
    setters.forEach((inputName, setter) -> {
      Input input = setter.getAnnotation(Input.class);
      if (input != null && input.required() == Required.ALWAYS && !inputs.has(inputName)) {
        throw new IllegalArgumentException("Required input " + inputName + " is missing");
      }
    });
    if (!dynamicInputs.isEmpty()) {
      // Inputs the service does not declare go to its dynamic inputs, as the engine does for a data store write.
      Method setDynamicInputs = SmartServiceRegistry.dynamicInputsSetter(service.getClass());
      if (setDynamicInputs == null) {
        throw new IllegalArgumentException("No input named " + dynamicInputs.get(0).getName());
      }
      setDynamicInputs.invoke(service, dynamicInputs);
    }
    service.run();
    return service;
  }

  private static Object convert(JsonNode node, Class<?> type) {
    if (node.isNull()) {
      return null;
    } else if (type == Long.class) {
      return node.asLong();
    } else if (type == String.class) {
      return node.asText();
    } else if (type == TypedValue.class) {
      return typedValue(node);
    } else if (type == LocalObject[].class) {
      // Recipients: a username is a string, a group id a number.
      List<LocalObject> people = new ArrayList<>();
      node.forEach(n -> people.add(n.isNumber() ? new LocalObject(n.asLong()) : new LocalObject(n.asText())));
      return people.toArray(new LocalObject[0]);
    }
    throw new IllegalArgumentException("No JSON conversion to " + type.getName());
  }

  private static TypedValue typedValue(JsonNode node) {
    if (node.isObject()) {
      Map<TypedValue, TypedValue> dictionary = new LinkedHashMap<>();
      node.fields().forEachRemaining(e -> dictionary.put(new TypedValue(TalsatraTypeLong.STRING, e.getKey()), typedValue(e.getValue())));
      return new TypedValue(TalsatraTypeLong.DICTIONARY, dictionary);
    } else if (node.isIntegralNumber()) {
      return new TypedValue(TalsatraTypeLong.INTEGER, node.asLong());
    } else if (node.isNumber()) {
      return new TypedValue(TalsatraTypeLong.DOUBLE, node.asDouble());
    } else if (node.isBoolean()) {
      return new TypedValue(TalsatraTypeLong.BOOLEAN, node.asBoolean() ? Constants.BOOLEAN_TRUE : Constants.BOOLEAN_FALSE);
    } else if (node.isNull()) {
      return new TypedValue(TalsatraTypeLong.VARIANT, null);
    } else if (node.isTextual()) {
      return new TypedValue(TalsatraTypeLong.STRING, node.asText());
    }
    throw new IllegalArgumentException("No typed value for " + node);
  }
}
