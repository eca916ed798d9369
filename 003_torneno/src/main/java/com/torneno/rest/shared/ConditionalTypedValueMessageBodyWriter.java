/*
 * Writes ConditionalTypedValueResponse bodies for the two Talsatra typed-value media types. The
 * body is sent only when the form has changed, and a UiConfig that names a redirect target becomes
 * a 302. writeTo copies the wrapped Response's headers and rethrows any non-200 status unchanged.
 * For a UiConfig body with a redirect, it builds the Location URL through getLinkUrl and
 * expandSitesOnlyLink. Otherwise, when the request carried a form hash or the form is cacheable,
 * computeNewHash hashes the normalized UI, and a matching hash replaces the body with a null
 * value. TypedValueMessageBodyWriter.finalizeAndSerialize always performs the final write, using
 * the type service and URI template provider set up in the private constructor.
 */
package com.torneno.rest.shared;

import com.talsatra.uri.UriTemplate;
import com.talsatra.uri.UriTemplateKey;
import com.talsatra.uri.UriTemplateProvider;
import com.torneno.common.monitoring.SailXrayLoggingData;
import com.torneno.common.rest.ClientInteractionType;
import com.torneno.common.rest.OfflineRequestType;
import com.torneno.common.util.ExpressionUtils;
import com.torneno.core.API;
import com.torneno.core.data.Dictionary;
import com.torneno.core.data.DictionaryBuilder;
import com.torneno.core.expr.UpdateMode;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.UiConfigConstants;
import com.torneno.expr.server.ServerAPI;
import com.torneno.rest.shared.model.ConditionalTypedValueResponse;
import com.torneno.sail.contracts.SailXrayLogger;
import com.torneno.services.ServiceContext;
import com.torneno.services.ServiceContextFactory;
import com.torneno.suite.cfg.Features;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.tempo.common.Constants;
import com.torneno.type.TalsatraTypeLong;
import com.torneno.type.cdt.InternalActionLink;
import com.torneno.type.cdt.InternalReportLink;
import com.torneno.type.cdt.NavigationNodeLink;
import com.torneno.type.cdt.SiteInterfaceLink;
import com.torneno.type.cdt.SiteRecordTypeLink;
import com.torneno.type.cdt.UiConfig;
import com.torneno.type.json.JsonConverter;
import com.torneno.type.json.net.CustomHttpHeaders;
import com.torneno.uritemplates.SailApplicationUriTemplateProvider;
import com.torneno.uritemplates.UriTemplateMappings;
import com.atlassian.sal.api.user.UserManager;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

/**
 * <p>Can be used to write responses to requests for the <code>application/vnd.talsatra.tv.ui+json</code> media
 * type to send both JSON and UI formats of the body.  Will delegate to {@link TypedValueMessageBodyWriter} to do the
 * actual serialization but will compare two form hashes and only send the body if the hashes are different.
 * </p>
 *
 */
@Provider
@Produces({
    "application/vnd.talsatra.tv.ui+json",
    "application/vnd.talsatra.tv+json"
})
public class ConditionalTypedValueMessageBodyWriter implements MessageBodyWriter<ConditionalTypedValueResponse> {

    // Key path from the root of a UI value down to its "@attributes" then "@anyAttribute" entry;
    // computeNewHash writes the offline data back under this path after normalizing.
    static final Value<?>[] ANY_ATTRIBUTE_PATH =
        new Value[] {Type.STRING.valueOf("@attributes"), Type.STRING.valueOf("@anyAttribute")};

    // Extends ANY_ATTRIBUTE_PATH by "offlineData" and reuses its first two elements, so the read
    // path and the write path in computeNewHash cannot drift apart.
    static final Value<?>[] OFFLINE_DATA_PATH =
        new Value[] {ANY_ATTRIBUTE_PATH[0], ANY_ATTRIBUTE_PATH[1], Type.STRING.valueOf("offlineData")};

    // Injected by JAX-RS per request; writeTo reads the client feature headers and the
    // offline-context header from it.
    @Context
    private HttpHeaders requestHeaders;

    // Injected request URI info; its raw query is carried onto some redirect URLs, and the full
    // URI is handed to the serializer.
    @Context
    private UriInfo uriInfo;

    // Type service resolved with an administrator context; it is used to identify UiConfig bodies,
    // to read them, and to build the JSON context for hashing and serialization.
    private TypeService ts;
    // Provider for both redirect URL templates and serialization, holding the general mappings
    // combined with the Sail application provider.
    private UriTemplateProvider uriTemplateProvider;

    // Static cache of the UiConfig type id, filled on the first getUiConfigTypeId call and then
    // shared by every instance.
    private static Long uiConfigTypeId;

    //For unit tests only
    @VisibleForTesting
    ConditionalTypedValueMessageBodyWriter() {
    }

    // Builds the writer's service dependencies once: the administrator type service and a
    // composite URI template provider.
    private ConditionalTypedValueMessageBodyWriter(UserManager userManager,
                                                   SailApplicationUriTemplateProvider sailUriTemplateProvider) {
        ts = ServiceLocator.getTypeService(ServiceContextFactory.getAdministratorServiceContext());
        uriTemplateProvider = UriTemplateMappings.get().getUriTemplateProvider();
        // Replaces the plain provider with a composite, so later lookups by template key can reach
        // the templates supplied by the Sail provider.
        uriTemplateProvider = new CompositeUriTemplateProvider(uriTemplateProvider, sailUriTemplateProvider);
    }

    // Accepts any ConditionalTypedValueResponse or subclass, whatever the media type; the
    // @Produces list restricts which types reach this writer.
    @Override
    public boolean isWriteable(Class<?> type, java.lang.reflect.Type genericType, Annotation[] annotations, MediaType mediaType) {
        return ConditionalTypedValueResponse.class.isAssignableFrom(type);
    }

    @Override
    public long getSize(ConditionalTypedValueResponse response, Class<?> type, java.lang.reflect.Type genericType,
                        Annotation[] annotations, MediaType mediaType) {
        // -1 tells the JAX-RS runtime that the length is unknown in advance, since the body may be
        // replaced or serialized only in writeTo.
        return -1;
    }

    @Override
    public void writeTo(ConditionalTypedValueResponse conditionalResponse, Class<?> type, java.lang.reflect.Type genericType,
                        Annotation[] annotations, MediaType mediaType, MultivaluedMap<String, Object> responseHeaders,
                        OutputStream entityStream) throws IOException, WebApplicationException {
        // Headers from the wrapped response are copied first, so they accompany whatever body is
        // finally written.
        Response response = conditionalResponse.getResponse();
        responseHeaders.putAll(response.getMetadata());
        TypedValue responseBody = (TypedValue) response.getEntity();

        // A WebApplicationException carries the original response, which the runtime then sends as
        // is; FallbackExceptionMapper, for one, returns getResponse() unchanged.
        if (response.getStatus() != Response.Status.OK.getStatusCode()) {
            // we can't hash a non-OK response, so just write it to the client
            throw new WebApplicationException(response);
        }

        JaxRsRequestHttpHeaders requestHeaders = new JaxRsRequestHttpHeaders(this.requestHeaders.getRequestHeaders());
        Features clientFeatures = CustomHttpHeaders.getClientFeatures(requestHeaders);

        // The left-to-right && order means the type id is looked up only for clients that
        // advertise REST redirect support and only when a body is present.
        if (clientFeatures.supportsRestRedirect() && responseBody != null &&
                getUiConfigTypeId(ts).equals(responseBody.getInstanceType())) {

            UiConfig uiConfig = new UiConfig(responseBody, ts);
            Object redirectLink = uiConfig.getRedirect();

            if (redirectLink != null) {
                // The raw request query is passed along; getLinkUrl appends it only for site
                // interface and navigation node links.
                String redirectUrl = getLinkUrl(redirectLink, uriInfo.getRequestUri().getRawQuery());
                // fromResponse keeps the original headers, and the status is overridden to 302
                // with a Location header; throwing skips the hashing and serialization below.
                Response redirectResponse = Response.fromResponse(response).status(HttpServletResponse.SC_FOUND).
                        header(Constants.HeaderNames.LOCATION.toString(), redirectUrl).build();
                throw new WebApplicationException(redirectResponse);
            }
        }

        String oldHash = conditionalResponse.getRequestFormHash();
        boolean isFormCacheable = conditionalResponse.isFormCacheable();

        // Hashing happens only if the client sent a previous form hash or the form is cacheable;
        // otherwise the body goes out unchanged and no hash header is added.
        if (oldHash != null || isFormCacheable) {
            ServiceContext adminSc = ServiceContextFactory.getAdministratorServiceContext();
            String newHash = computeNewHash(responseBody, clientFeatures, adminSc);
            boolean isOfflineSubmission = logOfflineInteractionType(requestHeaders);

            // A match means the client already holds this exact form, so only a null long value is
            // serialized; a null oldHash never matches, so the full body is sent.
            if (newHash.equals(oldHash)) {
                responseBody = new TypedValue(TalsatraTypeLong.NULL);
            }

            // An offline pre-submission whose form no longer hashes the same is recorded as a
            // mismatch failure; the body is still sent.
            if (isOfflineSubmission && !newHash.equals(oldHash)) {
                 SailXrayLoggingData
                         .notifyOfflineFormSubmission(SailXrayLogger.OfflineFormSubmissionResult.MISMATCH_FAILURE);
            }

            if (isFormCacheable) {
                // add appends the hash header, while putSingle replaces any existing offline flag,
                // leaving exactly one "true".
                responseHeaders.add(Constants.HeaderNames.FORM_HASH.toString(), newHash);
                responseHeaders.putSingle(Constants.HeaderNames.OFFLINE_GLOBAL_FLAG.toString(), Boolean.TRUE.toString());
            }
        }

        // Receives either the original body or the null placeholder set above.
        TypedValueMessageBodyWriter.finalizeAndSerialize(ts, uriTemplateProvider, uriInfo.getRequestUri(), requestHeaders, responseBody,
                                                         responseHeaders, entityStream);
    }

    // Parses the offline-context header as a client interaction type. It returns true only for
    // PRE_SUBMISSION, which is logged as an offline submission; any other recognised type is
    // logged as an action-cache interaction. Null headers, or a header that fromUrn turns into
    // null, give false with nothing logged.
    boolean logOfflineInteractionType(JaxRsRequestHttpHeaders requestHeaders) {
        if (requestHeaders != null) {
            ClientInteractionType interactionType = ClientInteractionType.fromUrn(requestHeaders.getHeaderValue(Constants.HeaderNames.OFFLINE_CONTEXT.toString()));
            boolean isOfflineSubmission = false;
            if (interactionType != null) {

                isOfflineSubmission = interactionType.equals(ClientInteractionType.PRE_SUBMISSION);

                if (isOfflineSubmission) {
                    SailXrayLoggingData.notifyOfflineRequestType(OfflineRequestType.OFFLINE_SUBMISSION);
                } else {
                    SailXrayLoggingData.notifyOfflineActionCacheInteraction(interactionType);
                }
            }
            return isOfflineSubmission;
        }
        return false;
    }

    // Hashes the UI so that equal forms give equal strings. For dynamic-offline clients it hashes
    // the normalized value, with the offline data taken from before normalizing reattached under
    // ANY_ATTRIBUTE_PATH. For other clients it serializes the normalized UI to JSON using a
    // feature-dependent context and hashes that text.
    public String computeNewHash(TypedValue responseBody, Features clientFeatures, ServiceContext sc) {

        if (clientFeatures.supportsDynamicOffline()) {
            Value<?> uiConfigValue = API.typedValueToValue(responseBody);
            // Reads offlineData from the raw body before normalizing, so the hash covers it
            // exactly as the response carried it.
            Value<?> offlineData = uiConfigValue.select(OFFLINE_DATA_PATH, null);
            Value<?> normalizedUi = ExpressionUtils.normalizeUi(sc, uiConfigValue, true);

            Value<Dictionary> dictionary =
                DictionaryBuilder.builder().
                    add("offlineData", offlineData).
                    buildValue();

            // Writes a one-entry dictionary {offlineData: ...} into the normalized value at
            // "@attributes"/"@anyAttribute", and then takes a 64-bit hash of the result.
            Value<?> normalizedPlusOfflineData =
                normalizedUi.update(ANY_ATTRIBUTE_PATH, dictionary, UpdateMode.DEFAULT, null);
            return normalizedPlusOfflineData.get64BitHash();
        } else {
            Value<?> normalizedUi = ExpressionUtils.normalizeUi(sc, responseBody, true);
            TypedValue uiTypedValue = ServerAPI.valueToTypedValue(normalizedUi);
            // The JSON context depends on the client's features, so the same UI can hash
            // differently for clients with different feature sets.
            String json = JsonConverter.toJson(uiTypedValue, JsonContextFactory.getJsonContext(ts, clientFeatures));
            return ExpressionUtils.computeJsonHash(json);
        }
    }

    // Converts a redirect link object into a URL by its concrete type. Four site link types fill
    // urlStub and pageUrlStub and go through expandSitesOnlyLink, which requires both stubs.
    // Navigation node links expand from baseUrlStub alone. Only site interface and navigation node
    // URLs get "?" plus the query. For example, a query of "a=1" yields the expanded path +
    // "?a=1". Any other type throws IllegalArgumentException.
    private String getLinkUrl(Object linkCdt, String query) {
        if (linkCdt instanceof InternalActionLink) {
            InternalActionLink link = (InternalActionLink) linkCdt;
            Map<String, Object> uriTemplateMappings = new HashMap<String, Object>();
            uriTemplateMappings.put("urlStub", link.getUrlStub());
            uriTemplateMappings.put("pageUrlStub", link.getPageUrlStub());
            return expandSitesOnlyLink(linkCdt.getClass().getName(), uriTemplateMappings,
                    Constants.UriTemplateKeys.START_FORM_SITE_PAGES.getKey());
        } else if (linkCdt instanceof InternalReportLink) {
            InternalReportLink link = (InternalReportLink) linkCdt;
            Map<String, Object> uriTemplateMappings = new HashMap<String, Object>();
            uriTemplateMappings.put("urlStub", link.getUrlStub());
            uriTemplateMappings.put("pageUrlStub", link.getPageUrlStub());
            return expandSitesOnlyLink(linkCdt.getClass().getName(), uriTemplateMappings,
                Constants.UriTemplateKeys.REPORT_SITE_PAGES.getKey());
        } else if (linkCdt instanceof SiteInterfaceLink) {
            SiteInterfaceLink link = (SiteInterfaceLink) linkCdt;
            Map<String, Object> uriTemplateMappings = new HashMap<String, Object>();
            uriTemplateMappings.put("urlStub", link.getUrlStub());
            uriTemplateMappings.put("pageUrlStub", link.getPageUrlStub());
            String sitesLink = expandSitesOnlyLink(linkCdt.getClass().getName(), uriTemplateMappings,
                Constants.UriTemplateKeys.SITE_INTERFACE_UI.getKey());

            if (query != null) {
                return sitesLink + "?" + query;
            } else {
                return sitesLink;
            }
        } else if (linkCdt instanceof SiteRecordTypeLink) {
            SiteRecordTypeLink link = (SiteRecordTypeLink) linkCdt;
            Map<String, Object> uriTemplateMappings = new HashMap<String, Object>();
            uriTemplateMappings.put("urlStub", link.getUrlStub());
            uriTemplateMappings.put("pageUrlStub", link.getPageUrlStub());
            uriTemplateMappings.put("searchTerm", link.getSearchTerm());
            // searchTerm is always put in the map, but a non-empty term selects the search
            // template; an empty one falls through to the plain record-type template.
            if (!link.getSearchTerm().isEmpty()) {
                return expandSitesOnlyLink(linkCdt.getClass().getName(), uriTemplateMappings,
                    Constants.UriTemplateKeys.RECORD_TYPE_SITE_PAGES_SEARCH.getKey());
            }
            return expandSitesOnlyLink(linkCdt.getClass().getName(), uriTemplateMappings,
                Constants.UriTemplateKeys.RECORD_TYPE_SITE_PAGES.getKey());
        } else if (linkCdt instanceof NavigationNodeLink) {
            NavigationNodeLink link = (NavigationNodeLink) linkCdt;
            Map<String, Object> uriTemplateMappings = new HashMap<String, Object>();
            uriTemplateMappings.put("baseUrlStub", link.getBaseUrlStub());
            // Navigation links skip expandSitesOnlyLink, so no urlStub/pageUrlStub check applies
            // to them.
            UriTemplate template = uriTemplateProvider.getUriTemplate(Constants.UriTemplateKeys.NAVIGATION_APP_UI.getKey());
            String sitesLink = template.expand(uriTemplateMappings);
            if (query != null) {
                return sitesLink + "?" + query;
            } else {
                return sitesLink;
            }
        }
        throw new IllegalArgumentException(linkCdt.getClass().getName() + " not yet supported for redirection");
    }

    // Refuses links that have no site context: a null or empty urlStub or pageUrlStub throws
    // IllegalArgumentException naming the link class, and otherwise the template for templateKey
    // is expanded with the given map.
    private String expandSitesOnlyLink(String cdtName, Map<String, Object> uriTemplateMappings, UriTemplateKey templateKey) {
        if (Strings.isNullOrEmpty((String) uriTemplateMappings.get("urlStub"))
                || Strings.isNullOrEmpty((String) uriTemplateMappings.get("pageUrlStub"))) {
            throw new IllegalArgumentException(cdtName + " not yet supported for redirection outside of Sites");
        }

        UriTemplate template = uriTemplateProvider.getUriTemplate(templateKey);
        return template.expand(uriTemplateMappings);
    }

    // Looks up the UiConfig type by qualified name on the first call only, and returns the cached
    // id on every later call.
    private static Long getUiConfigTypeId(TypeService ts) {
        if (uiConfigTypeId == null) {
            uiConfigTypeId = ts.getTypeByQualifiedName(UiConfigConstants.QNAME).getId();
        }

        return uiConfigTypeId;
    }
}
