// Stand-in for the platform's template marker: the name the integration framework finds a template by.
package com.talsatra.connectedsystems.templateframework.sdk;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TemplateId {
  String name();
}
