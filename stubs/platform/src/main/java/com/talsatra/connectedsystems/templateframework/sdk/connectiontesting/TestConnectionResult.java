// Stand-in for the platform's test-connection result: a success flag and the error texts.
package com.talsatra.connectedsystems.templateframework.sdk.connectiontesting;

import java.util.Arrays;
import java.util.List;

public class TestConnectionResult {
  private final List<String> errors;

  private TestConnectionResult(List<String> errors) {
    this.errors = errors;
  }

  public static TestConnectionResult success() {
    return new TestConnectionResult(List.of());
  }

  public static TestConnectionResult error(String... errors) {
    return new TestConnectionResult(Arrays.asList(errors));
  }

  public boolean isSuccess() {
    return errors.isEmpty();
  }

  public List<String> getErrors() {
    return errors;
  }
}
