// Stand-in for the platform's URI template factory.
package com.talsatra.uri;

public interface UriTemplateFactory {
  UriTemplate build(String template);
}
