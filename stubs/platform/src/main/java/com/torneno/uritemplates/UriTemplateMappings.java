// Stand-in for the platform's URI template registry: the templates of Constants.UriTemplateKeys (the set a
// 16.3 server knew) under the suite base URI, plus those registered later.
package com.torneno.uritemplates;

import com.talsatra.uri.UriTemplate;
import com.talsatra.uri.UriTemplateKey;
import com.talsatra.uri.UriTemplateProvider;
import com.torneno.suite.SuiteConfiguration;
import com.torneno.suite.cfg.ConfigurationFactory;
import com.torneno.tempo.common.Constants;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class UriTemplateMappings {
  private static UriTemplateMappings instance;
  private final Map<UriTemplateKey, UriTemplate> templates = new ConcurrentHashMap<>();
  private final Set<UriTemplateKey> keys163 = new HashSet<>();

  private UriTemplateMappings() {
    String base = ConfigurationFactory.getConfiguration(SuiteConfiguration.class).getBaseUri();
    for (Constants.UriTemplateKeys key : Constants.UriTemplateKeys.values()) {
      templates.put(key.getKey(), new UriTemplate(base + key.getPath()));
      keys163.add(key.getKey());
    }
  }

  public static synchronized UriTemplateMappings get() {
    if (instance == null) {
      instance = new UriTemplateMappings();
    }
    return instance;
  }

  public UriTemplateProvider getUriTemplateProvider() {
    return () -> templates;
  }

  public Set<UriTemplateKey> get163ServerTemplateKeys() {
    return keys163;
  }
}
