/*
 * Base class for REST services, offering a null-tolerant first-header lookup and a helper that
 * attaches URI templates to a response. addUriTemplates picks the provider's templates whose
 * datatype matches one of the given datatypes, rewrites each against the referer URI, and keeps
 * them according to the client's features. It then writes them either into the JSON body under
 * "#u" or into the response headers. Every subclass and call shares one static rewriter factory.
 */
package com.torneno.rest.shared;

import com.talsatra.uri.UriTemplate;
import com.talsatra.uri.UriTemplateKey;
import com.talsatra.uri.UriTemplateProvider;
import com.torneno.resource.util.HttpResponseHeaderUtils;
import com.torneno.suite.cfg.Features;
import com.torneno.suiteapi.type.Datatype;
import com.torneno.tempo.common.Constants;
import com.torneno.tempo.common.UriTemplateUtils;
import com.torneno.type.json.JsonObject;
import com.torneno.type.json.net.HttpHeadersWrapper;
import com.torneno.uritemplates.UriTemplateMappings;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MultivaluedMap;
import javax.xml.namespace.QName;

public abstract class RestService {
  /**
   * Static and shared by all subclasses, so every addUriTemplates call gets its rewriters from
   * this one instance.
   */
  private static UriTemplateRewriterFactory uriTemplateRewriterFactory = new UriTemplateRewriterFactory();

  /**
   * convenience method for getting a first header out of rest headers.
   */
  public static final String getFirstHeader(HttpHeaders headers, Constants.HeaderNames headerName) {
    // A null header set or name gives null instead of an exception.
    if (headers == null || headerName == null) {
      return null;
    }

    List<String> foundHeaders = headers.getRequestHeader(headerName.toString());
    // Both an absent header and an empty value list give null. With several values only the first
    // is returned.
    if (foundHeaders == null || foundHeaders.size() == 0) {
      return null;
    }

    return foundHeaders.get(0);
  }

  /**
   * adds a set of uri templates to a response.
   * @param      jo the outbound message which we're adding uri templates to
   */
  protected static final void addUriTemplates(
      Object jo,
      UriTemplateProvider uriTemplateProvider,
      List<Datatype> datatypes,
      URI refererUri,
      MultivaluedMap<String, Object> responseHeaders,
      Features clientFeatures) {
    Map<UriTemplateKey, UriTemplate> templatesByKey = uriTemplateProvider.getUriTemplates();
    // Collects the kept templates. The loops visit every datatype against every template, and a
    // datatype listed twice just puts the same key again.
    Map<UriTemplateKey, UriTemplate> uriTemplates = new HashMap<UriTemplateKey, UriTemplate>();

    for (Datatype dt: datatypes) {
      QName dtQName = dt.getQualifiedName();

      for (Map.Entry<UriTemplateKey, UriTemplate> entry : templatesByKey.entrySet()) {

        //Only allow templates for the given datatype.
        if (dtQName.equals(entry.getKey().getDatatypeQName())) {
          UriTemplateKey key = entry.getKey();
          UriTemplate uriTemplate = entry.getValue();
          // The rewriter depends on the key, the template and the referer, and the rewritten
          // template replaces the original one in what is kept.
          UriTemplateRewriter rewriter = uriTemplateRewriterFactory.getRewriter(key, uriTemplate, refererUri);
          uriTemplate = rewriter.rewrite(uriTemplate, refererUri);

          //Unless the client supports body or relative uri templates,
          //only keep the templates known to the 16.3 server.
          Set<UriTemplateKey> templateKeys163Server = UriTemplateMappings.get().get163ServerTemplateKeys();
          if (clientFeatures.supportsBodyUriTemplates() ||
              clientFeatures.supportsRelativeUriTemplates() ||
              templateKeys163Server.contains(key)) {
            uriTemplates.put(key, uriTemplate);
          }
        }
      }
    }

    // Clients that accept templates in the body get them as one string under "#u"; others get them
    // in the response headers. An empty selection is still written either way.
    if (clientFeatures.supportsBodyUriTemplates()) {
      JsonObject.put(jo, "#u", UriTemplateUtils.buildUriTemplateString(uriTemplates));
    } else {
      // Wraps the JAX-RS header map so the header utility can write into it.
      HttpHeadersWrapper headers = new JaxRsResponseHttpHeaders(responseHeaders);

      HttpResponseHeaderUtils.populateResponseWithUriTemplates(headers, uriTemplates, clientFeatures);
    }
  }
}
