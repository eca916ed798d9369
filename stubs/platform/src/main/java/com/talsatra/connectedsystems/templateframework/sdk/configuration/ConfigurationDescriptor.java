// Stand-in for the platform's stored connected-system configuration: values, fields and errors per key.
package com.talsatra.connectedsystems.templateframework.sdk.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConfigurationDescriptor {
  private final Map<String, Object> values;
  private final List<PropertyDescriptor<?>> properties = new ArrayList<>();
  private final Map<String, List<String>> errors = new LinkedHashMap<>();

  public ConfigurationDescriptor(Map<String, Object> values) {
    this.values = new LinkedHashMap<>(values);
  }

  public Map<String, Object> getValues() {
    return values;
  }

  public List<PropertyDescriptor<?>> getProperties() {
    return properties;
  }

  public Map<String, List<String>> getErrors() {
    return errors;
  }
}
