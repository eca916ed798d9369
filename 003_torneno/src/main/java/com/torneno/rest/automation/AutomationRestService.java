/*
 * Exposes three POST endpoints for automation clients: one issues an API token for a user and
 * alias, one creates a service account, and one imports an application archive with optional
 * customization properties. The request model classes parse the JSON bodies. Answers come from the
 * response models or from small JSON objects with a success flag and an error message. Each
 * endpoint delegates its work to a service passed to the constructor and only maps the outcome to
 * an HTTP status.
 */
package com.torneno.rest.automation;

import com.torneno.apikey.config.ServiceAccountService;
import com.torneno.apikey.config.TokenService;
import com.torneno.apikey.exceptions.ApiKeyException;
import com.torneno.apikey.exceptions.ApiKeyServiceAccountUniquenessException;
import com.torneno.automationapi.AppImportService;
import com.torneno.rest.automation.model.CreateApiKeyRequest;
import com.torneno.rest.automation.model.CreateApiKeyResponse;
import com.torneno.rest.automation.model.CreateServiceAccountRequest;
import com.torneno.rest.automation.model.CreateServiceAccountResponse;
import com.atlassian.plugins.rest.common.multipart.FilePart;
import com.atlassian.plugins.rest.common.multipart.MultipartFormParam;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;

import org.json.JSONObject;

@Path("/")
public class AutomationRestService {
    private final TokenService tokenService;
    private final ServiceAccountService serviceAccountService;
    private final AppImportService appImportService;

    public AutomationRestService(final TokenService tokenService, final ServiceAccountService serviceAccountService, final AppImportService appImportService) {
        this.tokenService = tokenService;
        this.serviceAccountService = serviceAccountService;
        this.appImportService = appImportService;
    }

    @POST
    @Path("apiKey")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response apiKey(String body) throws ParseException, ApiKeyException {
        final CreateApiKeyRequest request = new CreateApiKeyRequest(body);

        final String alias = request.getAlias();

        // The token goes straight back in a 200 response; an ApiKeyException from generation
        // propagates out of the method uncaught.
        final String token = tokenService.generate(request.getUsername(), alias);
        final CreateApiKeyResponse response = new CreateApiKeyResponse(token);

        final ResponseBuilder builder = Response.ok(response.toJson());
        return builder.build();
    }

    @POST
    @Path("serviceAccount")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response serviceAccount(String body) throws ParseException, ApiKeyException {
        final CreateServiceAccountRequest request = new CreateServiceAccountRequest(body);

        final String username = request.getName();
        // Defaults to 201 and falls back to 200 when the account already exists, so repeating the
        // same call succeeds instead of failing.
        Response.Status statusCode = Response.Status.CREATED;
        try {
            serviceAccountService.create(username, request.isAdmin());
        } catch (ApiKeyServiceAccountUniquenessException e) {
            statusCode = Response.Status.OK;
        }

        return retrieve(username, statusCode);
    }

    @POST
    @Path("appImport")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces({MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN})
    public Response appUpload(@MultipartFormParam("appZip") FilePart filePart,
                              @MultipartFormParam("icf") FilePart importCustomizationFile,
                              @Context HttpHeaders headers) throws IOException {
        InputStream appZip = filePart.getInputStream();
        // Customization is optional
        InputStream customProperties = null;
        if(importCustomizationFile != null) {
            customProperties = importCustomizationFile.getInputStream();
        }
        int numFailed;
        try {
            // Any exception from the import, checked or not, becomes a 500 JSON response; errors
            // raised while opening the parts happen outside this try and propagate.
            numFailed = appImportService.uploadApp(appZip, customProperties);
        } catch (Exception e) {
            return handleAppImportException(e);
        }

        JSONObject jsonResponse = new JSONObject();
        // A partial import is reported as 400: uploadApp returning 3 yields the error "Failed to
        // import 3 objects from application", while zero or less counts as success.
        if(numFailed > 0) {
            jsonResponse.put("success", false)
                    .put("error", String.format("Failed to import %d objects from application", numFailed));
            return Response.status(Response.Status.BAD_REQUEST).entity(jsonResponse.toString()).build();
        }

        jsonResponse.put("success", true);
        return Response.ok(jsonResponse.toString()).build();
    }


    private Response handleAppImportException(Exception e) {
        e.printStackTrace();
        JSONObject jsonResponse = new JSONObject()
                .put("success", false)
                .put("error", e.getMessage());
        // serverError already means 500 and the status call sets the same code again; Content-Type
        // is pinned to JSON because the endpoint may produce either JSON or plain text.
        ResponseBuilder builder = Response.serverError()
                .status(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode())
                .entity(jsonResponse.toString())
                .header("Content-Type", "application/json");
        return builder.build();
    }

    private Response retrieve(String username, Response.Status statusCode) {
        // The body only echoes the username, whether the account was just created or already
        // existed.
        final CreateServiceAccountResponse response = new CreateServiceAccountResponse(username);

        final ResponseBuilder builder = Response
            .status(statusCode)
            .entity(response.toJson());
        return builder.build();
    }
}
