// Stand-in for the platform's SAIL application URI templates: the data file's "sailApplicationUriTemplates"
// ({datatype, rel, template: a path under the suite base URI}), plus those registered later.
package com.torneno.uritemplates;

import com.fasterxml.jackson.databind.JsonNode;
import com.talsatra.uri.UriTemplate;
import com.talsatra.uri.UriTemplateKey;
import com.talsatra.uri.UriTemplateProvider;
import com.torneno.platform.PlatformData;
import com.torneno.platform.TypeRegistry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.namespace.QName;

public class SailApplicationUriTemplateProvider implements UriTemplateProvider {
  private final UriTemplateProvider templates;

  public SailApplicationUriTemplateProvider() {
    Map<UriTemplateKey, String> paths = new ConcurrentHashMap<>();
    for (JsonNode t : PlatformData.get("sailApplicationUriTemplates")) {
      paths.put(UriTemplateKey.builder(new QName(TypeRegistry.NS, t.path("datatype").asText())).setRel(t.path("rel").asText()).build(),
          t.path("template").asText());
    }
    templates = UriTemplateMappings.provider(paths);
  }

  @Override
  public Map<UriTemplateKey, UriTemplate> getUriTemplates() {
    return templates.getUriTemplates();
  }

  @Override
  public UriTemplate register(UriTemplateKey key, UriTemplate value) {
    return templates.register(key, value);
  }

  @Override
  public void registerAll(Map<UriTemplateKey, UriTemplate> mappings) {
    templates.registerAll(mappings);
  }
}
