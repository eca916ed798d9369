// Stand-in for the platform's descriptor of a text field.
package com.talsatra.connectedsystems.templateframework.sdk.configuration;

public class TextPropertyDescriptor extends PropertyDescriptor<String> {
  public static class Builder extends PropertyDescriptor.Builder<Builder, TextPropertyDescriptor> {
    public Builder(String key) {
      super(new TextPropertyDescriptor(), key);
    }
  }
}
