// Stand-in for the platform's data store entity input marker: kept at run time so the engine can read it.
package com.torneno.type.external.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DataStoreEntityDataType {}
