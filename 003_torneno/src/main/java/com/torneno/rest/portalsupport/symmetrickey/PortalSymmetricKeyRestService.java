package com.torneno.rest.portalsupport.symmetrickey;

import static javax.ws.rs.core.Response.Status.BAD_REQUEST;
import static javax.ws.rs.core.Response.Status.NOT_FOUND;
import static javax.ws.rs.core.Response.Status.OK;
import static javax.ws.rs.core.Response.Status.SERVICE_UNAVAILABLE;
import static javax.ws.rs.core.Response.Status.UNAUTHORIZED;

import com.torneno.apikey.config.ApiKeyService;
import com.torneno.apikey.exceptions.ApiKeyException;
import com.torneno.apikey.persistence.ApiKeyEntity;
import com.torneno.apikey.persistence.ApiKeyOwner;
import com.torneno.common.web.ThreadLocalRequest;
import com.torneno.loadguardrails.GuardrailManager;
import com.torneno.loadguardrails.PendingRequest;
import com.torneno.portal.symmetrickey.PortalUrlKeyRequest;
import com.torneno.portals.guardrails.PortalGuardrailManagerFactory;
import com.torneno.portals.loggingFilter.PortalSymmetricKeyFilterUsernameManager;
import com.torneno.security.auth.SecurityEscalator;
import com.torneno.security.symmetric.SymmetricKey;
import com.torneno.security.symmetric.SymmetricKeyService;
import com.torneno.suiteapi.security.auth.TalsatraUserDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * A REST endpoint for fetching portal URL symmetric keys by portal uuid and version
 */
@Path("/")
public class PortalSymmetricKeyRestService {

    private static final Logger LOG = LoggerFactory.getLogger(PortalSymmetricKeyRestService.class);
    private static final Type LIST_OF_PORTAL_URL_KEY_REQUEST_TYPE = new TypeToken<List<PortalUrlKeyRequest>>() {
    }.getType();
    public static final Type LIST_OF_SYMMETRIC_KEY_TYPE = new TypeToken<List<SymmetricKey>>() {
    }.getType();

    private static final String REQUEST_TYPE_NAME_PORTAL_URL_KEY = "Portal Url Key";

    private final SymmetricKeyService symmetricKeyService;
    private final GuardrailManager portalUrlKeyGuardrailManager;
    private final PortalSymmetricKeyFilterUsernameManager userNameManager;
    private final ApiKeyService apiKeyService;
    private final SecurityEscalator securityEscalator;

    public PortalSymmetricKeyRestService(
            SymmetricKeyService symmetricKeyService,
            PortalGuardrailManagerFactory portalGuardrailManagerFactory,
            PortalSymmetricKeyFilterUsernameManager userNameManager,
            ApiKeyService apiKeyService,
            SecurityEscalator securityEscalator) {
        this.symmetricKeyService = symmetricKeyService;
        this.portalUrlKeyGuardrailManager = portalGuardrailManagerFactory == null ? null : portalGuardrailManagerFactory.forPortalUrlKeys();
        this.userNameManager = userNameManager;
        this.apiKeyService = apiKeyService;
        this.securityEscalator = securityEscalator;
    }

    /**
     *
     * @param headers - Headers of the HTTP request. This endpoint expects an Talsatra-API-Key
     * header that is validated with ApiKeyService to check for
     * ApiKeyOwner.TALSATRA_PORTALS
     * @param portalUuidAndVersions - A list of portal keys to fetch together with their
     * version
     * @return OK if all the corresponding URL keys are found, NOT_FOUND if a key is missing,
     * UNAUTHORIZED if the user or API key is not accepted, SERVICE_UNAVAILABLE if the request
     * is rejected, or BAD_REQUEST on errors
     */
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("/fetchUrlKeys")
    public Response getPortalUrlKeys(
            @Context HttpHeaders headers,
            String portalUuidAndVersions) {

        // try-with-resources closes the pending request on every exit, including rejection, early
        // 401 and 404 returns, and the errors caught below.
        try (PendingRequest<?> portalRequest = portalUrlKeyGuardrailManager.request(REQUEST_TYPE_NAME_PORTAL_URL_KEY)) {
            if (portalRequest.isRejected()) {
                return Response
                        .status(SERVICE_UNAVAILABLE)
                        .build();
            }
            // The user check runs before the API key check, so the username is attached to the
            // request even when the key is later refused.
            String usernameForLogging = getAuthenticatedUsername();
            if (usernameForLogging == null) {
                return Response
                        .status(UNAUTHORIZED)
                        .build();
            }
            // Attached to the current request for logging.
            userNameManager.setUsernameOnRequest(ThreadLocalRequest.get(), usernameForLogging);

            List<String> headerValues = headers.getRequestHeader("Talsatra-API-Key");
            // Only the first Talsatra-API-Key value is checked; with no header, an empty token goes
            // to validation.
            final String sentKey = (headerValues != null && headerValues.size() > 0) ? headerValues.get(0) : "";
            if (!isValidPortalApiKey(sentKey)) {
                return Response
                        .status(UNAUTHORIZED)
                        .build();
            }
            final Gson gson = new GsonBuilder().create();

            // Malformed JSON throws JsonSyntaxException and gets 400; an empty body makes Gson
            // return null, which ends in the generic 400 branch.
            List<PortalUrlKeyRequest> portalUuidAndVersionList = gson.fromJson(portalUuidAndVersions, LIST_OF_PORTAL_URL_KEY_REQUEST_TYPE);

            List<SymmetricKey> resultingUrlKeys = new ArrayList<>();
            // All or nothing: the first missing key aborts with 404 and none of the keys already
            // found are returned. Results keep the request order.
            for (PortalUrlKeyRequest portalUuidAndVersion : portalUuidAndVersionList) {
                String keyName = portalUuidAndVersion.getPortalUuid();
                long version = portalUuidAndVersion.getVersion();

                SymmetricKey urlKey = symmetricKeyService.getSymmetricKeyByNameAndVersion(keyName, version);
                if (urlKey == null) {
                    LOG.error("Cannot get key for portal with uuid: " + portalUuidAndVersion.getPortalUuid());
                    return Response
                            .status(NOT_FOUND)
                            .build();
                } else {
                    resultingUrlKeys.add(urlKey);
                }
            }

            // Serialized with the explicit list type so each element is written as a SymmetricKey.
            String result = gson.toJson(resultingUrlKeys, LIST_OF_SYMMETRIC_KEY_TYPE);
            return Response
                    .status(OK)
                    .entity(result)
                    .build();

        } catch (JsonSyntaxException jse) {
            LOG.error("Cannot read requested portal data", jse);
            return Response
                    .status(BAD_REQUEST)
                    .build();
        } catch (Exception e) {
            // Any other failure, including guardrail or key lookup errors, is also answered with
            // 400.
            LOG.error("Error when trying to fetch portal url key", e);
            return Response
                    .status(BAD_REQUEST)
                    .build();
        }
    }

    /**
     * Returns null when there is no context, authentication or principal, or when the principal is
     * not an TalsatraUserDetails; the caller turns null into 401.
     */
    private String getAuthenticatedUsername() throws IllegalStateException {
        return Optional
                .ofNullable(SecurityContextHolder.getContext())
                .map(SecurityContext::getAuthentication)
                .map(Authentication::getPrincipal)
                .map(principal -> {
                    // Returning null here empties the Optional, so any other principal type falls
                    // through to orElse(null).
                    if (principal instanceof TalsatraUserDetails) {
                        return (TalsatraUserDetails) principal;
                    }
                    return null;
                })
                .map(TalsatraUserDetails::getUsername)
                .orElse(null);
    }

    private boolean isValidPortalApiKey(String requestApiKey) {
        // Validation runs as admin regardless of the calling user's own rights. Only tokens owned
        // by TALSATRA_PORTALS pass; an invalid token is logged at info and gives false, not an
        // exception.
        return securityEscalator.runAsAdmin(() -> {
            try {
                final ApiKeyEntity requestApiKeyEntity = apiKeyService.validateToken(requestApiKey);
                return requestApiKeyEntity != null && requestApiKeyEntity.getOwner().equals(ApiKeyOwner.TALSATRA_PORTALS);
            } catch (ApiKeyException e) {
                LOG.info("The api key is not a valid portal api key.");
                return false;
            }
        });
    }

}
