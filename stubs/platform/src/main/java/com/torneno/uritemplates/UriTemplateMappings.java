// Stand-in for the platform's URI template registry: the templates of Constants.UriTemplateKeys (the set a
// 16.3 server knew, and the mobile bootstrap set), plus those registered later. A template given as a path is
// under the suite base URI. The conformant templates add the SAIL application ones (the SAIL environment set);
// the application-scope templates are those with an application or bootstrap scope.
package com.torneno.uritemplates;

import com.talsatra.uri.UriTemplate;
import com.talsatra.uri.UriTemplateKey;
import com.talsatra.uri.UriTemplateProvider;
import com.torneno.suite.SuiteConfiguration;
import com.torneno.suite.cfg.ConfigurationFactory;
import com.torneno.tempo.common.Constants;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class UriTemplateMappings {
  private static final UriTemplateMappings INSTANCE = new UriTemplateMappings();
  private final Map<UriTemplateKey, String> templates = new ConcurrentHashMap<>();
  private final Set<UriTemplateKey> keys163 = new HashSet<>();

  private UriTemplateMappings() {
    for (Constants.UriTemplateKeys key : Constants.UriTemplateKeys.values()) {
      templates.put(key.getKey(), key.getPath());
      keys163.add(key.getKey());
    }
  }

  public static UriTemplateMappings get() {
    return INSTANCE;
  }

  public UriTemplateProvider getUriTemplateProvider() {
    return provider(templates);
  }

  public Set<UriTemplateKey> get163ServerTemplateKeys() {
    return keys163;
  }

  public Set<UriTemplateKey> getMobileBootstrapTemplateKeys() {
    return keys163;
  }

  public UriTemplateProvider getConformantUriTemplateProvider() {
    return () -> {
      Map<UriTemplateKey, UriTemplate> all = new SailApplicationUriTemplateProvider().getUriTemplates();
      all.putAll(getUriTemplateProvider().getUriTemplates());
      return all;
    };
  }

  public Set<UriTemplateKey> getSailEnvironmentTemplateKeys() {
    return new SailApplicationUriTemplateProvider().getUriTemplates().keySet();
  }

  public Map<UriTemplateKey, UriTemplate> getApplicationScopeUriTemplates() {
    Map<UriTemplateKey, UriTemplate> scoped = getUriTemplateProvider().getUriTemplates();
    scoped.keySet().removeIf(k -> k.getScope() == null || !Set.of("application", "includeInEmbeddedBootstrap", "includeInLegacyGwtBootstrap").contains(k.getScope()));
    return scoped;
  }

  /** A provider over templates kept as given: paths are read under the base URI of the moment. */
  static UriTemplateProvider provider(Map<UriTemplateKey, String> templates) {
    return new UriTemplateProvider() {
      @Override
      public Map<UriTemplateKey, UriTemplate> getUriTemplates() {
        String base = ConfigurationFactory.getConfiguration(SuiteConfiguration.class).getBaseUri();
        Map<UriTemplateKey, UriTemplate> all = new HashMap<>();
        templates.forEach((key, t) -> all.put(key, new UriTemplate(t.startsWith("/") ? base + t : t)));
        return all;
      }

      @Override
      public UriTemplate register(UriTemplateKey key, UriTemplate value) {
        UriTemplate previous = getUriTemplate(key);
        templates.put(key, value.getTemplate());
        return previous;
      }

      @Override
      public void registerAll(Map<UriTemplateKey, UriTemplate> mappings) {
        mappings.forEach(this::register);
      }
    };
  }
}
