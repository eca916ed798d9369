// Stand-in for the platform's process start settings: the parameter values.
package com.torneno.suiteapi.process;

public class ProcessStartConfig {
  private final ProcessVariable[] parameters;

  public ProcessStartConfig(ProcessVariable[] parameters) {
    this.parameters = parameters;
  }

  public ProcessVariable[] getParameters() {
    return parameters;
  }
}
