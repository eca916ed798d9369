// Stand-in for the platform's smart-service input/output type: kept at run time so the engine can read it.
package com.torneno.suiteapi.type;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Type {
  String namespace();

  String name();
}
