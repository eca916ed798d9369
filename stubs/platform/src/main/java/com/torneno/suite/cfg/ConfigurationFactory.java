// Stand-in for the platform's configuration lookup: a new instance with its defaults, overridden by the
// data file's "configuration" section under the class's simple name.
package com.torneno.suite.cfg;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torneno.platform.PlatformData;

import java.io.IOException;

public final class ConfigurationFactory {
  private static final ObjectMapper FIELDS = new ObjectMapper().setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);

  private ConfigurationFactory() {
  }

  public static <T> T getConfiguration(Class<T> configClass) {
    try {
      T config = configClass.getDeclaredConstructor().newInstance();
      JsonNode values = PlatformData.get("configuration").path(configClass.getSimpleName());
      return values.isObject() ? FIELDS.readerForUpdating(config).readValue(values) : config;
    } catch (ReflectiveOperationException | IOException e) {
      throw new IllegalStateException("Cannot read configuration " + configClass.getSimpleName(), e);
    }
  }
}
