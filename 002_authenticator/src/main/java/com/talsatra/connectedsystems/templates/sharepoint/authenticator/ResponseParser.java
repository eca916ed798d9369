package com.talsatra.connectedsystems.templates.sharepoint.authenticator;

import com.talsatra.connectedsystems.templates.sharepoint.authenticator.exceptions.ClientCredentialsBaseException;
import com.talsatra.connectedsystems.templates.sharepoint.authenticator.exceptions.MicrosoftException;
import com.talsatra.connectedsystems.templates.sharepoint.authenticator.exceptions.ProxyAuthenticationRequiredException;
import com.talsatra.connectedsystems.templates.sharepoint.authenticator.exceptions.UnrecognizedResponseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;

/**
 * Reads the replies of Microsoft's token endpoint and of SharePoint's contextinfo endpoint. A reply other than 200
 * is thrown as the matching ClientCredentialsBaseException; IOExceptions from reading the body propagate.
 */
public class ResponseParser {
  private static final ObjectMapper MAPPER = new ObjectMapper();

  /**
   * Returns the access_token of a 200 reply; never null, since the caller wraps what it gets as a success.
   */
  public String parseTokenResponse(HttpResponse response) throws IOException, ClientCredentialsBaseException {
    String token = readBody(response).path("access_token").textValue();
    if (token == null || token.isEmpty()) {
      throw new UnrecognizedResponseException(response.getStatusLine().getStatusCode());
    }
    return token;
  }

  /**
   * Returns the form digest of a 200 reply (verbose or minimal OData shape), or null when it has none.
   */
  public String parseDigestResponse(HttpResponse response) throws IOException, ClientCredentialsBaseException {
    JsonNode body = readBody(response);
    JsonNode digest = body.at("/d/GetContextWebInformation/FormDigestValue");
    return digest.isMissingNode() ? body.path("FormDigestValue").textValue() : digest.textValue();
  }

  private JsonNode readBody(HttpResponse response) throws IOException, ClientCredentialsBaseException {
    int status = response.getStatusLine().getStatusCode();
    if (status == HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED) {
      throw new ProxyAuthenticationRequiredException();
    }
    String text = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
    JsonNode body;
    try {
      body = MAPPER.readTree(text);
    } catch (JsonProcessingException e) {
      throw new UnrecognizedResponseException(status);
    }
    if (body == null || !body.isObject()) {
      throw new UnrecognizedResponseException(status);
    }
    if (status != HttpStatus.SC_OK) {
      throw MicrosoftException.createError(body);
    }
    return body;
  }
}
