// Stand-in for the platform's simplified testable connected-system template: field builders for subclasses, and
// the entry points the integration framework calls on a stored configuration.
package com.talsatra.connectedsystems.simplified.sdk.connectiontesting;

import com.talsatra.connectedsystems.simplified.sdk.configuration.SimpleConfiguration;
import com.talsatra.connectedsystems.templateframework.sdk.ExecutionContext;
import com.talsatra.connectedsystems.templateframework.sdk.configuration.ConfigurationDescriptor;
import com.talsatra.connectedsystems.templateframework.sdk.configuration.EncryptedTextPropertyDescriptor;
import com.talsatra.connectedsystems.templateframework.sdk.configuration.IntegerPropertyDescriptor;
import com.talsatra.connectedsystems.templateframework.sdk.configuration.TextPropertyDescriptor;
import com.talsatra.connectedsystems.templateframework.sdk.connectiontesting.TestConnectionResult;

public abstract class SimpleTestableConnectedSystemTemplate {
  protected abstract SimpleConfiguration getConfiguration(SimpleConfiguration configuration, ExecutionContext executionContext);

  protected abstract TestConnectionResult testConnection(SimpleConfiguration configuration, ExecutionContext executionContext);

  public ConfigurationDescriptor getConfigurationDescriptor(ConfigurationDescriptor descriptor, ExecutionContext executionContext) {
    return getConfiguration(SimpleConfiguration.from(descriptor, null, executionContext), executionContext).toConfiguration();
  }

  public TestConnectionResult testConnection(ConfigurationDescriptor descriptor, ExecutionContext executionContext) {
    return testConnection(SimpleConfiguration.from(descriptor, null, executionContext), executionContext);
  }

  protected TextPropertyDescriptor.Builder textProperty(String key) {
    return new TextPropertyDescriptor.Builder(key);
  }

  protected EncryptedTextPropertyDescriptor.Builder encryptedTextProperty(String key) {
    return new EncryptedTextPropertyDescriptor.Builder(key);
  }

  protected IntegerPropertyDescriptor.Builder integerProperty(String key) {
    return new IntegerPropertyDescriptor.Builder(key);
  }
}
