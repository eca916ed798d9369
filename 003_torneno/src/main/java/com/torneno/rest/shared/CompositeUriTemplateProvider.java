/*
 * Combines two URI template providers. Single lookups try primary first and fall back to
 * secondary, merged listings let primary win on shared keys, and registrations go only to primary.
 */
package com.torneno.rest.shared;

import com.talsatra.uri.UriTemplate;
import com.talsatra.uri.UriTemplateKey;
import com.talsatra.uri.UriTemplateProvider;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Set;

public class CompositeUriTemplateProvider implements UriTemplateProvider {

  private final UriTemplateProvider primary;
  private final UriTemplateProvider secondary;

  public CompositeUriTemplateProvider(UriTemplateProvider primary,
      UriTemplateProvider secondary) {
    this.primary = primary;
    this.secondary = secondary;
  }

  @Override
  public Map<UriTemplateKey, UriTemplate> getUriTemplates() {
    // A key held by both providers keeps primary's template, put last, as in getUriTemplate.
    return new ImmutableMap.Builder<UriTemplateKey, UriTemplate>()
        .putAll(secondary.getUriTemplates())
        .putAll(primary.getUriTemplates()).buildKeepingLast();
  }

  /**
   * Filters the merged map to the given keys. Keys missing from both providers are simply absent,
   * and repeated arguments collapse in the set.
   */
  public Map<UriTemplateKey, UriTemplate> getUriTemplates(UriTemplateKey... keys){
    Set<UriTemplateKey> validKeys = ImmutableSet.copyOf(keys);
    return Maps.filterKeys(getUriTemplates(), validKeys::contains);
  }

  @Override
  public UriTemplate getUriTemplate(UriTemplateKey key) {
    // A null from primary counts as absent, so a key mapped in both providers returns primary's
    // template.
    UriTemplate uriTemplate = primary.getUriTemplate(key);
    if (uriTemplate == null) {
      uriTemplate = secondary.getUriTemplate(key);
    }
    return uriTemplate;
  }

  @Override
  public UriTemplate register(UriTemplateKey key, UriTemplate value) {
    // Registrations land only in primary, where they take precedence over secondary in both
    // lookups and merged listings.
    return primary.register(key, value);
  }

  @Override
  public void registerAll(Map<UriTemplateKey, UriTemplate> mappings) {
    primary.registerAll(mappings);
  }

  public Set<Map.Entry<UriTemplateKey, UriTemplate>> entries() {
    // The merged map is rebuilt on every call.
    return getUriTemplates().entrySet();
  }

  @Override
  public UriTemplate getRelativeUriTemplate(UriTemplateKey key) {
    throw new UnsupportedOperationException();
  }
}
