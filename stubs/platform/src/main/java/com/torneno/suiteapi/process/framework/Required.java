// Stand-in for the platform's smart-service input requirement.
package com.torneno.suiteapi.process.framework;

public enum Required {
  ALWAYS, OPTIONAL
}
