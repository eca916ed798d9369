// Stand-in for the platform's descriptor of an encrypted text field.
package com.talsatra.connectedsystems.templateframework.sdk.configuration;

public class EncryptedTextPropertyDescriptor extends PropertyDescriptor<String> {
  public static class Builder extends PropertyDescriptor.Builder<Builder, EncryptedTextPropertyDescriptor> {
    public Builder(String key) {
      super(new EncryptedTextPropertyDescriptor(), key);
    }
  }
}
