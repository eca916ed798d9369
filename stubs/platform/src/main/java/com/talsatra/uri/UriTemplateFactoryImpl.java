// Stand-in for the platform's URI template factory: a template of the given text.
package com.talsatra.uri;

public class UriTemplateFactoryImpl implements UriTemplateFactory {
  @Override
  public UriTemplate build(String template) {
    return new UriTemplate(template);
  }
}
