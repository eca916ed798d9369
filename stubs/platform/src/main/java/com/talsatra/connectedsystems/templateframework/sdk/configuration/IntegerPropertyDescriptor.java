// Stand-in for the platform's descriptor of an integer field.
package com.talsatra.connectedsystems.templateframework.sdk.configuration;

public class IntegerPropertyDescriptor extends PropertyDescriptor<Integer> {
  public static class Builder extends PropertyDescriptor.Builder<Builder, IntegerPropertyDescriptor> {
    public Builder(String key) {
      super(new IntegerPropertyDescriptor(), key);
    }
  }
}
