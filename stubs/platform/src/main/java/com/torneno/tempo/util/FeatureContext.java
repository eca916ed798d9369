// Stand-in for the platform's feature context: the method being served, per thread.
package com.torneno.tempo.util;

public final class FeatureContext {
  private static final ThreadLocal<String> METHOD = new ThreadLocal<>();

  private FeatureContext() {
  }

  public static void beginMethod(Class<?> owner, String methodName) {
    METHOD.set(owner.getSimpleName() + "#" + methodName);
  }

  public static void endMethod() {
    METHOD.remove();
  }
}
