package com.torneno.resource.util;

import com.talsatra.uri.UriTemplate;
import com.talsatra.uri.UriTemplateKey;
import com.torneno.rest.shared.JaxRsResponseHttpHeaders;
import com.torneno.suite.SuiteConfiguration;
import com.torneno.suite.cfg.ConfigurationFactory;
import com.torneno.suite.cfg.Features;
import com.torneno.type.json.net.CustomHttpHeaders;
import com.torneno.type.json.net.HttpHeadersWrapper;
import com.sun.jersey.core.header.OutBoundHeaders;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.MultivaluedMap;

public final class HttpResponseHeaderUtils {
  private HttpResponseHeaderUtils() {
  }

  @Deprecated
  public static HttpServletResponse populateResponseWithUriTemplates(HttpServletResponse response,
      Map<UriTemplateKey, UriTemplate> uriTemplates, Features clientFeatures) {
    // Collect the headers in a map through the overload below, then copy them onto the HttpServletResponse
    MultivaluedMap<String, Object> map = new OutBoundHeaders();
    HttpHeadersWrapper headers = new JaxRsResponseHttpHeaders(map);
    populateResponseWithUriTemplates(headers, uriTemplates, clientFeatures);
    List<Object> links = map.get("Link");
    for (Object l : links == null ? List.of() : links) {
      response.addHeader("Link", l.toString());
    }
    if (clientFeatures.supportsRelativeUriTemplates()) {
      String baseUri = map.get("X-Talsatra-Base-Uri").get(0).toString();
      response.addHeader("X-Talsatra-Base-Uri", baseUri);
    }
    return response;
  }

  /**
   * This service will transform a collection of UriTemplates into headers
   * @param clientFeatures are needed in order to decide which UriTemplate flavor to use
   *
   * The logic for decisions is as follows:<br>
   *  <br>
   *   - if  {@link Features#supportsRelativeUriTemplates()} returns true use relative link URLs and extra header<br>
   */
  public static void populateResponseWithUriTemplates(HttpHeadersWrapper headers, Map<UriTemplateKey, UriTemplate> uriTemplates, Features clientFeatures) {
    boolean compactUriTemplates = clientFeatures.supportsCompactUriTemplates();
    boolean relativeUriTemplates = clientFeatures.supportsRelativeUriTemplates();
    String baseUrl = ConfigurationFactory.getConfiguration(SuiteConfiguration.class).getBaseUri();
    CustomHttpHeaders.UriTemplateLinks links = CustomHttpHeaders.uriTemplateLinks(headers);

    if (relativeUriTemplates) {
      headers.setHeader("X-Talsatra-Base-Uri", baseUrl);
    }

    for (Map.Entry<UriTemplateKey, UriTemplate> entry : uriTemplates.entrySet()) {
      if (relativeUriTemplates) {
        links.addUriTemplateLink(entry.getKey(), entry.getValue(), baseUrl);
      } else if (compactUriTemplates) {
        links.addUriTemplateLink(entry.getKey(), entry.getValue());
      } else {
        //for older clients translate 'includeInEmbeddedBootstrap' scope to 'application' scope
        UriTemplateKey key = entry.getKey();
        boolean isNeededForEmbeddedBootstrapScope =
            "includeInEmbeddedBootstrap".equals(key.getScope());

        // 'includeInLegacyGwtBootstrap' is passed down via application scope as well
        boolean isNeededForLegacyGwtBootstrapScope =
            "includeInLegacyGwtBootstrap".equals(key.getScope());

        if (isNeededForEmbeddedBootstrapScope || isNeededForLegacyGwtBootstrapScope) {
          key = UriTemplateKey.builder(key.getDatatypeQName()).
              setRel(key.getRel()).setType(key.getType()).setScope("application").build();
        }
        links.addLegacyUriTemplateLink(key, entry.getValue());
      }
    }
  }
}
