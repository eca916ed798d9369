// Stand-in for the platform's simplified configuration: a view over a stored configuration's values, fields and errors.
package com.talsatra.connectedsystems.simplified.sdk.configuration;

import com.talsatra.connectedsystems.templateframework.sdk.ExecutionContext;
import com.talsatra.connectedsystems.templateframework.sdk.configuration.ConfigurationDescriptor;
import com.talsatra.connectedsystems.templateframework.sdk.configuration.PropertyDescriptor;

import java.util.Arrays;
import java.util.List;

public class SimpleConfiguration {
  private final ConfigurationDescriptor descriptor;

  private SimpleConfiguration(ConfigurationDescriptor descriptor) {
    this.descriptor = descriptor;
  }

  public static SimpleConfiguration from(ConfigurationDescriptor descriptor, Object updatedProperty, ExecutionContext executionContext) {
    return new SimpleConfiguration(descriptor);
  }

  @SuppressWarnings("unchecked")
  public <T> T getValue(String key) {
    return (T) descriptor.getValues().get(key);
  }

  public SimpleConfiguration setValue(String key, Object value) {
    descriptor.getValues().put(key, value);
    return this;
  }

  public SimpleConfiguration setProperties(PropertyDescriptor<?>... properties) {
    descriptor.getProperties().clear();
    descriptor.getProperties().addAll(Arrays.asList(properties));
    return this;
  }

  public SimpleConfiguration setErrors(String key, List<String> errors) {
    descriptor.getErrors().put(key, errors);
    return this;
  }

  public ConfigurationDescriptor toConfiguration() {
    return descriptor;
  }
}
