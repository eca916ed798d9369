// Stand-in for the platform's client feature set: the feature names a client sent, comma separated.
package com.torneno.suite.cfg;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class Features {
  private final Set<String> names;

  private Features(Set<String> names) {
    this.names = names;
  }

  public static Features parse(String featureHeaderValue) {
    return new Features(new HashSet<>(Arrays.asList(String.valueOf(featureHeaderValue).trim().split("\\s*,\\s*"))));
  }

  public boolean supportsImplicitSystypeNamespace() {
    return names.contains("implicitSystypeNamespace");
  }

  public boolean supportsAlwaysAddRecordTypeInformation() {
    return names.contains("alwaysAddRecordTypeInformation");
  }
}
