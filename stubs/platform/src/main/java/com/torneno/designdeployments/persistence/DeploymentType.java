// Stand-in for the platform's deployment kind: direct (between environments) or external (a package from outside).
package com.torneno.designdeployments.persistence;

public enum DeploymentType {
  DIRECT, EXTERNAL;

  public boolean isExternal() {
    return this == EXTERNAL;
  }
}
