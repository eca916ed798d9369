/*
 * Accepts a JSON push-notification registration from a mobile client and turns it into an AppToken
 * for the user service. The device token and public key are required, and a missing one becomes an
 * error-coded runtime exception. The project id is optional and falls back to the default Firebase
 * project id. The token also carries the caller's UserAgent.
 */
package com.torneno.rest.pushnotifications;

import com.torneno.ag.ExtendedUserService;
import com.torneno.ap2.pushnotifications.PushNotificationsLogger;
import com.torneno.common.AppToken;
import com.torneno.security.auth.UserAgent;
import com.torneno.suiteapi.common.exceptions.TalsatraRuntimeException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.google.common.base.Strings;

import java.io.IOException;
import java.text.ParseException;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

@Path("/")
public class PushNotificationsRestService {

    /**
     * Logs under the PushNotificationsLogger category instead of this class's own.
     */
    private static final Logger LOG = Logger.getLogger(PushNotificationsLogger.class);
    private static final String DEVICE_TOKEN_JSON_KEY = "deviceToken";
    private static final String PUBLIC_KEY_JSON_KEY = "publicKey";
    private static final String PROJECT_ID_JSON_KEY = "projectId";

    private ExtendedUserService extendedUserService;

    public PushNotificationsRestService(ExtendedUserService extendedUserService) {
        this.extendedUserService = extendedUserService;
    }

    /**
     * Registers the device token and public key sent by a mobile client as an app token for the
     * current user. Falls back to the default Firebase project id when none is given.
     */
    @Path("register")
    @POST
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    public String registerAppToken(@Context HttpServletRequest httpServletRequest, @Context UserAgent userAgent)
            throws IOException, ParseException {

        // Reads the whole body as text; a body that is not a JSON object makes the JSONObject
        // constructor throw a JSONException, which this method does not catch.
        String rawRequest = IOUtils.toString(httpServletRequest.getInputStream());
        JSONObject json = new JSONObject(rawRequest);

        String deviceToken;
        String publicKey;

        try {
            // getString throws JSONException when the key is absent, and that exception is mapped
            // to the missing-device-token error code.
            deviceToken = json.getString(DEVICE_TOKEN_JSON_KEY);
        } catch (JSONException e) {
            throw new TalsatraRuntimeException(ErrorCode.APP_TOKEN_MISSING_DEVICE_TOKEN);
        }

        try {
            publicKey = json.getString(PUBLIC_KEY_JSON_KEY);
        } catch (JSONException e) {
            throw new TalsatraRuntimeException(ErrorCode.APP_TOKEN_MISSING_PUBLIC_KEY);
        }

        // An empty or null public key is rejected with the same error code as an absent one.
        if (Strings.isNullOrEmpty(publicKey)) {
            throw new TalsatraRuntimeException(ErrorCode.APP_TOKEN_MISSING_PUBLIC_KEY);
        }

        String projectId;

        try {
            // With a body such as {"deviceToken":"d","publicKey":"k"}, this throws, the exception
            // is logged at info level, and the default project id is used instead.
            projectId = json.getString(PROJECT_ID_JSON_KEY);
        } catch (JSONException e) {
            LOG.info("Unable to find expected Project ID Key, using default project id", e);
            projectId = AppToken.getDefaultFirebaseProjectId();
        }

        AppToken appToken = new AppToken(deviceToken, publicKey, projectId, userAgent);

        extendedUserService.registerAppTokenForUser(appToken);

        // Sends no body; JAX-RS answers a null return with 204 No Content.
        return null;
    }
}
