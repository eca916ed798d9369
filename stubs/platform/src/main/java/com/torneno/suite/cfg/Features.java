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

  public static Builder builder() {
    return new Builder();
  }

  public boolean supportsImplicitSystypeNamespace() {
    return names.contains("implicitSystypeNamespace");
  }

  public boolean supportsAlwaysAddRecordTypeInformation() {
    return names.contains("alwaysAddRecordTypeInformation");
  }

  public boolean supportsBodyUriTemplates() {
    return names.contains("bodyUriTemplates");
  }

  public boolean supportsRelativeUriTemplates() {
    return names.contains("relativeUriTemplates");
  }

  public boolean supportsCompactUriTemplates() {
    return names.contains("compactUriTemplates");
  }

  public boolean supportsPartialRendering() {
    return names.contains("partialRendering");
  }

  public boolean supportsReactClient() {
    return names.contains("reactClient");
  }

  public boolean supportsRestRedirect() {
    return names.contains("restRedirect");
  }

  public boolean supportsDynamicOffline() {
    return names.contains("dynamicOffline");
  }

  public boolean supportsOffline() {
    return names.contains("offline");
  }

  public static final class Builder {
    private final Set<String> names = new HashSet<>();

    public String build() {
      return String.join(",", names);
    }
  }
}
