// Stand-in for the platform's portable JSON settings: values are written as plain JSON (Values, typed values,
// variants and dictionaries as their values; boolean Values as true/false; dates as ISO-8601 text).
package com.torneno.core.expr.portable;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.torneno.core.data.Dictionary;
import com.torneno.core.data.Variant;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.TalsatraTypeLong;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.Function;

public class JsonContext {
  private static final ObjectMapper JSON = new ObjectMapper().disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
      .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
      .registerModule(new SimpleModule()
          .addSerializer(Value.class, as(v -> TalsatraTypeLong.BOOLEAN.equals(v.getType().getTypeId()) && v.getValue() instanceof Number
              ? (Object) (((Number) v.getValue()).intValue() != 0) : v.getValue()))
          .addSerializer(TypedValue.class, as(TypedValue::getValue))
          .addSerializer(Variant.class, as(Variant::getValue))
          .addSerializer(Dictionary.class, as(Dictionary::asMap))
          .addKeySerializer(TypedValue.class, new JsonSerializer<TypedValue>() {
            @Override
            public void serialize(TypedValue key, JsonGenerator gen, SerializerProvider sp) throws IOException {
              gen.writeFieldName(String.valueOf(key.getValue()));
            }
          }));

  private static <T> JsonSerializer<T> as(Function<T, Object> content) {
    return new JsonSerializer<T>() {
      @Override
      public void serialize(T value, JsonGenerator gen, SerializerProvider sp) throws IOException {
        sp.defaultSerializeValue(content.apply(value), gen);
      }
    };
  }

  public String write(Object value) {
    try {
      return JSON.writeValueAsString(value);
    } catch (JsonProcessingException e) {
      throw new UncheckedIOException(e);
    }
  }
}
