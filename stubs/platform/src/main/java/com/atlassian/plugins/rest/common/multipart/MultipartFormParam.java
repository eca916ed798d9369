// Stand-in for the Atlassian REST library's multipart parameter: names the part; the host injects it.
package com.atlassian.plugins.rest.common.multipart;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface MultipartFormParam {
  String value();
}
