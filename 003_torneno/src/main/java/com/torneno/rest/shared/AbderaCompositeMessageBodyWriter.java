/*
 * Writes a CompositeAbderaFeed as Atom XML or JSON, first attaching the URI templates its embedded
 * datatypes need. The client's features come from the extended features header, falling back to
 * the legacy one. Those features decide which templates are kept and where they go: into the feed
 * body as a simple extension, or into the response headers. Calling getFeed on the composite runs
 * its queued embedded UIs, which fill its required-template map before the loop reads it. The
 * final serialization is delegated to the superclass.
 */
package com.torneno.rest.shared;

import com.talsatra.uri.UriTemplate;
import com.talsatra.uri.UriTemplateKey;
import com.torneno.core.expr.portable.string.Strings;
import com.torneno.resource.util.HttpRequestHeaderUtils;
import com.torneno.resource.util.HttpResponseHeaderUtils;
import com.torneno.suite.cfg.Features;
import com.torneno.tempo.common.UriTemplateUtils;
import com.torneno.uritemplates.UriTemplateMappings;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.UriInfo;
import javax.ws.rs.ext.Provider;

import org.apache.abdera.model.Feed;

@Provider
@Produces({ "application/atom+xml", "application/atom+json" })
public class AbderaCompositeMessageBodyWriter extends AbderaMessageBodyWriter {

  // One rewriter factory per writer instance, asked for a rewriter per template key.
  private UriTemplateRewriterFactory uriTemplateRewriterFactory = new UriTemplateRewriterFactory();

  // Request-scoped headers and URI info are injected by the JAX-RS runtime.
  @Context
  private HttpHeaders requestHeaders;
  @Context
  private UriInfo uriInfo;

  @Override
  public boolean isWriteable(Class<?> clazz, Type type, Annotation[] annotations, MediaType mediaType) {
    // Narrower than the superclass test: only CompositeAbderaFeed instances qualify, so plain Feed
    // and Entry objects are not handled by this writer.
    return CompositeAbderaFeed.class.isAssignableFrom(clazz);
  }

  @Override
  public void writeTo(Object feed, Class<?> type, Type genericType,
      Annotation[] annotations, MediaType mediaType,
      MultivaluedMap<String, Object> httpHeaders,
      OutputStream entityStream) throws IOException,
      WebApplicationException {
    CompositeAbderaFeed compositeFeed = (CompositeAbderaFeed) feed;
    // Must come before getRequiredTemplates: getFeed runs the queued embedded UIs, and their JSON
    // conversion is what records the templates their datatypes need.
    Feed result = compositeFeed.getFeed();

    // Check request features
    List<String> featureHeaderValue = requestHeaders.getRequestHeader("X-Talsatra-Features-Extended");
    List<String> legacyFeatureHeaderValue = requestHeaders.getRequestHeader("X-Talsatra-Features");
    String features = null;
    // The extended header wins when its first value is non-empty. For example, an empty extended
    // value with a set legacy value uses the legacy one, and neither set leaves features null for
    // Features.parse.
    if (featureHeaderValue != null && !Strings.isNullOrEmpty(featureHeaderValue.get(0))) {
      features = featureHeaderValue.get(0);
    } else if (legacyFeatureHeaderValue != null && !Strings.isNullOrEmpty(legacyFeatureHeaderValue.get(0))) {
      features = legacyFeatureHeaderValue.get(0);
    }

    Features clientFeatures = Features.parse(features);
    JaxRsRequestHttpHeaders jaxRsRequestHeaders = new JaxRsRequestHttpHeaders(requestHeaders.getRequestHeaders());
    // The referer is resolved from the request headers and request URI; it is passed to both the
    // rewriter choice and each rewrite.
    URI referer = HttpRequestHeaderUtils.getReferer(jaxRsRequestHeaders, uriInfo.getRequestUri());

    Iterable<Map.Entry<UriTemplateKey, UriTemplate>> requiredTemplates = compositeFeed.getRequiredTemplates();
    Map<UriTemplateKey, UriTemplate> uriTemplates = new HashMap<>();
    for (Map.Entry<UriTemplateKey, UriTemplate> entry : requiredTemplates) {
      UriTemplateKey key = entry.getKey();
      UriTemplate template = entry.getValue();
      // Each template is rewritten against the referer before filtering, so the client only ever
      // receives the rewritten form.
      UriTemplateRewriter rewriter = uriTemplateRewriterFactory.getRewriter(key, template, referer);
      template = rewriter.rewrite(template, referer);
      Set<UriTemplateKey> templateKeys163Server = UriTemplateMappings.get().get163ServerTemplateKeys();
      // A template is kept when the client supports body or relative templates. Otherwise only
      // keys in get163ServerTemplateKeys survive; a client with neither feature gets just those
      // keys.
      if (clientFeatures.supportsBodyUriTemplates()
          || clientFeatures.supportsRelativeUriTemplates() 
          || templateKeys163Server.contains(key)) {
        uriTemplates.put(key, template);
      }
    }

    // Use features to determine whether to write links in body or headers
    if (clientFeatures.supportsBodyUriTemplates()) {
      // Body-template clients get every kept template as one string extension on the feed.
      result.addSimpleExtension(UriTemplateUtils.URI_TEMPLATES_JSON_KEY,
          UriTemplateUtils.buildUriTemplateString(uriTemplates));
    } else {
      // Write uriTemplates into linkHeaders - build a response header that wraps around the httpHeaders
      JaxRsResponseHttpHeaders headersWrapper = new JaxRsResponseHttpHeaders(httpHeaders);
      // Other clients get the templates in response headers, added through a wrapper over the same
      // httpHeaders map before the body is written.
      HttpResponseHeaderUtils.populateResponseWithUriTemplates(headersWrapper, uriTemplates, clientFeatures);
    }
    // The unwrapped Feed, not the composite, goes to the superclass, which picks XML or JSON from
    // the media type.
    super.writeTo(result, type, genericType, annotations, mediaType, httpHeaders,
        entityStream);
  }
}
