// Stand-in for the platform's smart-service palette category: kept at run time so the engine can read it.
package com.torneno.suiteapi.process.palette;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AutomationSmartServicesCommunication {}
