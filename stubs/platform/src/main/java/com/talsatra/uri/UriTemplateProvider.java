// Stand-in for the platform's URI template provider: reads and writes go to the map it gives; relative
// templates drop the suite base URI.
package com.talsatra.uri;

import com.torneno.suite.SuiteConfiguration;
import com.torneno.suite.cfg.ConfigurationFactory;

import java.util.Map;

public interface UriTemplateProvider {
  Map<UriTemplateKey, UriTemplate> getUriTemplates();

  default UriTemplate getUriTemplate(UriTemplateKey key) {
    return getUriTemplates().get(key);
  }

  default UriTemplate register(UriTemplateKey key, UriTemplate value) {
    return getUriTemplates().put(key, value);
  }

  default void registerAll(Map<UriTemplateKey, UriTemplate> mappings) {
    getUriTemplates().putAll(mappings);
  }

  default UriTemplate getRelativeUriTemplate(UriTemplateKey key) {
    UriTemplate template = getUriTemplate(key);
    String base = ConfigurationFactory.getConfiguration(SuiteConfiguration.class).getBaseUri();
    return template == null || !template.getTemplate().startsWith(base) ? template
        : new UriTemplate(template.getTemplate().substring(base.length()));
  }
}
