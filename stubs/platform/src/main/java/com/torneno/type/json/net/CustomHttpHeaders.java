// Stand-in for the platform's own HTTP headers: client features, cached datatype ids, dirty UI components
// (comma lists) and URI templates as Link headers.
package com.torneno.type.json.net;

import com.talsatra.uri.UriTemplate;
import com.talsatra.uri.UriTemplateKey;
import com.torneno.suite.cfg.Features;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeSet;

public final class CustomHttpHeaders {
  public static final String FEATURES_EXTENDED = "X-Talsatra-Features-Extended";
  public static final String FEATURES = "X-Talsatra-Features";
  public static final String DATATYPE_CACHE = "X-Talsatra-Datatype-Cache";
  public static final String DIRTY_UI_COMPONENTS = "X-Talsatra-Dirty-Components";

  private CustomHttpHeaders() {
  }

  public static Features getClientFeatures(HttpHeadersWrapper headers) {
    String extended = headers.getHeaderValue(FEATURES_EXTENDED);
    return Features.parse(extended == null || extended.isEmpty() ? headers.getHeaderValue(FEATURES) : extended);
  }

  public static DatatypeCache datatypeCache(HttpHeadersWrapper headers) {
    return new DatatypeCache(headers.getHeaderValue(DATATYPE_CACHE));
  }

  public static Set<String> getDirtyUiComponents(HttpHeadersWrapper headers) {
    return list(headers.getHeaderValue(DIRTY_UI_COMPONENTS));
  }

  public static UriTemplateLinks uriTemplateLinks(HttpHeadersWrapper headers) {
    return new UriTemplateLinks(headers);
  }

  private static Set<String> list(String header) {
    Set<String> values = new LinkedHashSet<>();
    if (header != null) {
      Arrays.stream(header.split(",")).map(String::trim).filter(v -> !v.isEmpty()).forEach(values::add);
    }
    return values;
  }

  public static final class DatatypeCache {
    private final String header;

    private DatatypeCache(String header) {
      this.header = header;
    }

    public boolean hasCachedIds() {
      return header != null && !header.trim().isEmpty();
    }

    public TreeSet<Long> readCachedIds() {
      TreeSet<Long> ids = new TreeSet<>();
      list(header).forEach(id -> ids.add(Long.valueOf(id)));
      return ids;
    }
  }

  /** Legacy links: one Link header each with all attributes; compact ones: one Link header, comma separated. */
  public static final class UriTemplateLinks {
    private final HttpHeadersWrapper headers;

    private UriTemplateLinks(HttpHeadersWrapper headers) {
      this.headers = headers;
    }

    public void addLegacyUriTemplateLink(UriTemplateKey key, UriTemplate template) {
      headers.addHeader("Link", "<" + template.getTemplate() + ">; rel=\"" + key.getRel() + "\"; datatype=\""
          + key.getDatatypeQName() + "\"" + (key.getType() == null ? "" : "; type=\"" + key.getType() + "\"")
          + (key.getScope() == null ? "" : "; scope=\"" + key.getScope() + "\""));
    }

    public void addUriTemplateLink(UriTemplateKey key, UriTemplate template) {
      String link = "<" + template.getTemplate() + ">; rel=\"" + key.getRel() + "\"; dt=\"" + key.getDatatypeQName().getLocalPart() + "\"";
      String links = headers.getHeaderValue("Link");
      headers.setHeader("Link", links == null ? link : links + ", " + link);
    }

    public void addUriTemplateLink(UriTemplateKey key, UriTemplate template, String baseUrl) {
      String relative = template.getTemplate().startsWith(baseUrl) ? template.getTemplate().substring(baseUrl.length()) : template.getTemplate();
      addUriTemplateLink(key, new UriTemplate(relative));
    }
  }
}
