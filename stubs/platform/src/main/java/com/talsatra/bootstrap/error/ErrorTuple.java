// Stand-in for the platform's error pair: one error built for the execution locale and one for the designer's.
package com.talsatra.bootstrap.error;

import com.talsatra.bootstrap.localization.Localizer;

public class ErrorTuple<T> {
  private final T executionError;
  private final T designerError;

  public ErrorTuple(String key, LocalizedErrorBuilder<T> builder, Localizer executionLocalizer, Localizer designerLocalizer,
      ErrorParameters parameters) {
    this.executionError = builder.build(key, executionLocalizer, parameters);
    this.designerError = builder.build(key, designerLocalizer, parameters);
  }

  public ErrorTuple(String key, LocalizedErrorBuilder<T> builder, Localizer executionLocalizer, Localizer designerLocalizer,
      Object... messageParameters) {
    this(key, builder, executionLocalizer, designerLocalizer, createErrorParameters().messageParameters(messageParameters));
  }

  public static ErrorParameters createErrorParameters() {
    return new ErrorParameters();
  }

  public T getExecutionError() {
    return executionError;
  }

  public T getDesignerError() {
    return designerError;
  }

  public static class ErrorParameters {
    private Object[] messageParameters = new Object[0];
    private Object[] detailParameters = new Object[0];

    public ErrorParameters messageParameters(Object[] parameters) {
      this.messageParameters = parameters;
      return this;
    }

    public ErrorParameters detailParameters(Object[] parameters) {
      this.detailParameters = parameters;
      return this;
    }

    public Object[] getMessageParameters() {
      return messageParameters;
    }

    public Object[] getDetailParameters() {
      return detailParameters;
    }
  }
}
