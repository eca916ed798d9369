// Stand-in for the platform's SAIL application URI templates: the data file's "sailApplicationUriTemplates"
// ({datatype, rel, template under the suite base URI}), plus those registered later.
package com.torneno.uritemplates;

import com.fasterxml.jackson.databind.JsonNode;
import com.talsatra.uri.UriTemplate;
import com.talsatra.uri.UriTemplateKey;
import com.talsatra.uri.UriTemplateProvider;
import com.torneno.platform.PlatformData;
import com.torneno.platform.TypeRegistry;
import com.torneno.suite.SuiteConfiguration;
import com.torneno.suite.cfg.ConfigurationFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.namespace.QName;

public class SailApplicationUriTemplateProvider implements UriTemplateProvider {
  private final Map<UriTemplateKey, UriTemplate> templates = new ConcurrentHashMap<>();

  public SailApplicationUriTemplateProvider() {
    String base = ConfigurationFactory.getConfiguration(SuiteConfiguration.class).getBaseUri();
    for (JsonNode t : PlatformData.get("sailApplicationUriTemplates")) {
      templates.put(UriTemplateKey.builder(new QName(TypeRegistry.NS, t.path("datatype").asText())).setRel(t.path("rel").asText()).build(),
          new UriTemplate(base + t.path("template").asText()));
    }
  }

  @Override
  public Map<UriTemplateKey, UriTemplate> getUriTemplates() {
    return templates;
  }
}
