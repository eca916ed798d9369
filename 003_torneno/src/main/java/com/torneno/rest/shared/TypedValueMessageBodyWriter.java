/*
 * Serializes a TypedValue into a JSON response body for several JSON media types. writeTo wraps
 * the injected request headers and passes everything to finalizeAndSerialize. That method builds a
 * JsonContext that embeds the schema but leaves out datatypes the client reports as cached, then
 * converts the value. If the client supports it, the "ui" part is swapped for a partial-rendering
 * delta with a matching "#s" schema. Collected shortcuts and URI templates are then added, and the
 * UTF-8 bytes are written with an explicit Content-Length.
 */
package com.torneno.rest.shared;

import com.talsatra.uri.UriTemplateProvider;
import com.torneno.common.monitoring.SailXrayLoggingData;
import com.torneno.core.expr.portable.cdt.UiComponentsDeltaConstants;
import com.torneno.resource.util.HttpRequestHeaderUtils;
import com.torneno.rest.filter.SailXrayLoggingFilter;
import com.torneno.suite.cfg.Features;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.ServiceProvider;
import com.torneno.suiteapi.type.Datatype;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.json.CdtFieldValueOverwriter;
import com.torneno.type.json.EmbeddedSchemaDatatypeFilter;
import com.torneno.type.json.JsonContext;
import com.torneno.type.json.JsonConverter;
import com.torneno.type.json.JsonObject;
import com.torneno.type.json.net.CustomHttpHeaders;
import com.torneno.type.json.net.HttpHeadersWrapper;
import com.torneno.uritemplates.SailApplicationUriTemplateProvider;
import com.torneno.uritemplates.UriTemplateMappings;
import com.atlassian.sal.api.user.UserManager;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.UriInfo;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

import org.apache.log4j.Logger;

@Produces({MediaType.APPLICATION_JSON, "application/json+talsatra-mobile-small", "application/json+talsatra-mobile-normal", "application/vnd.talsatra.tv.ui+json", "application/vnd.talsatra.tv+json"})
/**
 * This class exists to wrap a TypedValue as JSON content in a REST response, with the schema for the result
 * embedded and URI templates added.
 */
@Provider
public class TypedValueMessageBodyWriter implements MessageBodyWriter<TypedValue>
{
  // Receives the list of omitted datatypes and the partial-rendering fallback, both at debug
  // level.
  private static final Logger LOG = Logger.getLogger(TypedValueMessageBodyWriter.class);

  // Looked up once in the constructor from the administrator service context and then reused for
  // every response this writer produces.
  private TypeService ts;
  @Context
  private HttpHeaders requestHeaders;
  @Context
  private UriInfo uriInfo;
  private UriTemplateProvider uriTemplateProvider;

  public TypedValueMessageBodyWriter(final UserManager um, SailApplicationUriTemplateProvider sailApplicationUriTemplateProvider)
  {
    Map<Class<?>, com.torneno.suiteapi.common.Provider<?>> provider = ServiceProvider.create(ServiceLocator.getAdministratorServiceContext());
    // The TypeService comes from the administrator service context, not from the calling user, so
    // the UserManager argument is not used here.
    this.ts = (TypeService) provider.get(TypeService.class).get();
    UriTemplateMappings mappings = UriTemplateMappings.get();
    // Templates are looked up through a composite of the global mapping provider and the
    // application-specific provider.
    this.uriTemplateProvider = new CompositeUriTemplateProvider(mappings.getUriTemplateProvider(), sailApplicationUriTemplateProvider);
  }

  public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType)
  {
    return TypedValue.class.isAssignableFrom(type);
  }

  public long getSize(TypedValue t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType)
  {
    // Returning -1 tells JAX-RS the size is unknown beforehand; the real byte count is set as
    // Content-Length inside finalizeAndSerialize.
    return -1;
  }

  // Reads the datatype ids the client says it already holds from the request headers; with no such
  // header the set is empty and every referenced datatype is embedded. The filter also records the
  // datatypes it visits, which are read later for URI templates and logging.
  static EmbeddedSchemaDatatypeFilter constructCallback(HttpHeadersWrapper headers, Logger log) {
    final CustomHttpHeaders.DatatypeCache datatypeCache = CustomHttpHeaders.datatypeCache(headers);
    final TreeSet<Long> cachedIds = datatypeCache.hasCachedIds() ? datatypeCache.readCachedIds() : new TreeSet<Long>();
    log.debug("Omitting the following datatypes from the embedded schema: " + cachedIds);
    return new EmbeddedSchemaDatatypeFilter(cachedIds);
  }

  @Override
  public void writeTo(TypedValue tv, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType,
          MultivaluedMap<String, Object> responseHeaders, OutputStream entityStream) throws IOException,
          WebApplicationException {
    final JaxRsRequestHttpHeaders headers = new JaxRsRequestHttpHeaders(requestHeaders.getRequestHeaders());
    finalizeAndSerialize(ts, uriTemplateProvider, uriInfo.getRequestUri(), headers, tv, responseHeaders, entityStream);
  }

  static void finalizeAndSerialize(TypeService ts, UriTemplateProvider uriTemplateProvider, URI requestUri, JaxRsRequestHttpHeaders requestHeaders, TypedValue tv, MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream) throws IOException, WebApplicationException {
    // The callback must exist before the context because it is attached to it, and its visited set
    // is only complete after the conversion below.
    EmbeddedSchemaDatatypeFilter callback = constructCallback(requestHeaders, LOG);
    Features clientFeatures = CustomHttpHeaders.getClientFeatures(requestHeaders);

    // Collects shortcut activators as a side effect of toJsonObject, so its result is read only
    // after the conversion.
    final ShortcutCollectingValueOverwriter shortcutCollector = new ShortcutCollectingValueOverwriter();
    final List<CdtFieldValueOverwriter> overwriters = Lists.newArrayList(shortcutCollector);

    JsonContext ctx = JsonContextFactory.getJsonContext(ts, clientFeatures, overwriters).embedSchema()
      .setEmbeddedSchemaCallback(callback);

    Object jo = JsonConverter.toJsonObject(tv, ctx);

    if (clientFeatures.supportsPartialRendering()) {
      final Set<String> dirtyComponentIds = CustomHttpHeaders.getDirtyUiComponents(requestHeaders);
      // Whitelist enforcement is turned off for React clients, since the flag passed is the
      // negation of supportsReactClient.
      final boolean isPartial = applyPartialRenderingDiff(ts, jo, dirtyComponentIds, ctx, !clientFeatures.supportsReactClient());
      SailXrayLoggingData.notifyPartiallyRendered(isPartial);
    }

    URI refererUri = HttpRequestHeaderUtils.getReferer(requestHeaders, requestUri);
    JsonObject.put(jo, "shortcuts", shortcutCollector.getShortcutActivators());

    // Templates are added only for datatypes the embedded-schema callback visited during the full
    // conversion.
    RestService.addUriTemplates(jo, uriTemplateProvider, callback.getVisitedDatatypes(), refererUri, httpHeaders, clientFeatures);

    byte[] bytes = JsonObject.toString(jo).getBytes(StandardCharsets.UTF_8);
    // Content-Length is the UTF-8 byte count, not the character count; for example, "é" counts as
    // 2.
    httpHeaders.put(HttpHeaders.CONTENT_LENGTH, Collections.<Object>singletonList(bytes.length));

    entityStream.write(bytes);

    SailXrayLoggingData.setOutputDataCounts(ts, tv, callback.getVisitedDatatypes().size(), bytes.length);
    SailXrayLoggingFilter.logData();
  }

  // Returns true only when a non-null delta was computed and both "ui" and "#s" were replaced. A
  // null delta or any Throwable gives false, which the caller reports as a full render.
  static final boolean applyPartialRenderingDiff(TypeService ts, Object jo, Set<String> dirtyComponentIds, JsonContext ctx, boolean enforceWhitelist) {
    try {
      String uuid = (String) JsonObject.get(jo, "uuid");
      Object ui = JsonObject.get(jo, "ui");
      Object delta = PartialRenderingService.getUiComponentsDelta(uuid, ui, dirtyComponentIds, ctx, enforceWhitelist);
      if (delta == null) {
        return false;
      }
      JsonObject.put(jo, "ui", delta);
      Object schema = getNewEffectiveSchema(ts, delta, ctx);
      JsonObject.put(jo, "#s", schema);
      return true;
    } catch (Throwable t) {
      LOG.debug("Exception caught during partial rendering diff...fallback to full render", t);
      return false;
    }
  }

  // Builds a schema covering the delta datatype plus the "#t" type of each entry in
  // "modifiedComponents". Duplicates collapse in the set, so two components of one type yield two
  // ids. The schema is converted with a plain JsonContext without embedding.
  private static Object getNewEffectiveSchema(TypeService ts, Object ui, JsonContext ctx) {
    Datatype dt = ts.getTypeByQualifiedName(UiComponentsDeltaConstants.QNAME);
    Set<Long> referencedTypeIds = new HashSet<>();
    referencedTypeIds.add(dt.getId());

    @SuppressWarnings("unchecked")
    List<Object> components = (List<Object>) JsonObject.get(ui, "modifiedComponents");
    for (Object component : components) {
      String typeName = (String) JsonObject.get(component, "#t");
      Datatype type = ctx.getDatatype(typeName);
      referencedTypeIds.add(type.getId());
    }

    final TypedValue schemaAsTv = ctx.getSchemaToEmbed(referencedTypeIds);
    return JsonConverter.toJsonObject(schemaAsTv, new JsonContext(ts));
  }
}
