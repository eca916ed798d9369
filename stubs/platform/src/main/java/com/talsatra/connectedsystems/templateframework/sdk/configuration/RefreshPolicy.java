// Stand-in for the platform's field refresh policy: whether an edit runs the template's configuration again.
package com.talsatra.connectedsystems.templateframework.sdk.configuration;

public enum RefreshPolicy {
  ALWAYS,
  NEVER
}
