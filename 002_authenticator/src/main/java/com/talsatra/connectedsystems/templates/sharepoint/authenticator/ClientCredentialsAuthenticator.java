/*
 * Obtains an access token with the client-credentials grant and returns every caught failure as an
 * error response instead of throwing. Both public entry points share one private flow: build the
 * token URL from the directory id, check the instance URL, post a form with the credentials, and
 * parse the token with the injected parser. Validation goes further and uses the new token to
 * fetch a digest from the instance. It does this on the same HTTP client, before that client is
 * closed.
 */
package com.talsatra.connectedsystems.templates.sharepoint.authenticator;

import com.talsatra.auth.AuthorizationResponse;
import com.talsatra.bootstrap.error.ErrorTuple;
import com.talsatra.bootstrap.http.InternalHttpClient;
import com.talsatra.bootstrap.io.ResponseSizeException;
import com.talsatra.connectedsystems.templateframework.sdk.ExecutionContext;
import com.talsatra.connectedsystems.templateframework.sdk.IntegrationError;
import com.talsatra.connectedsystems.templateframework.sdk.ProxyConfigurationData;
import com.talsatra.connectedsystems.templates.sharepoint.ClientCredentialsExceptionMapper;
import com.talsatra.connectedsystems.templates.sharepoint.ExecutionContextImpl;
import com.talsatra.connectedsystems.templates.sharepoint.SharePointClientCredentialsConnectedSystem;
import com.talsatra.connectedsystems.templates.sharepoint.SharePointRequestFactory;
import com.talsatra.connectedsystems.templates.sharepoint.authenticator.exceptions.ClientCredentialsBaseException;
import com.talsatra.connectedsystems.templates.sharepoint.authenticator.exceptions.InvalidUrlException;
import com.talsatra.connectedsystems.templates.sharepoint.authenticator.exceptions.MissingDigestException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientCredentialsAuthenticator {
  /**
   * Builds a fresh client for each call from the context's proxy settings, and that client is
   * closed when the call ends.
   */
  private Function<ProxyConfigurationData, InternalHttpClient> httpClientFactory;
  /**
   * Extracts the token and the digest from raw responses; its failures reach the catch below like
   * any other caught failure.
   */
  private final ResponseParser responseParser;

  Logger logger = LoggerFactory.getLogger(SharePointClientCredentialsConnectedSystem.class);

  public ClientCredentialsAuthenticator(Function<ProxyConfigurationData, InternalHttpClient> httpClientFactory, ResponseParser responseParser) {
    this.httpClientFactory = httpClientFactory;
    this.responseParser = responseParser;
  }

  /**
   * Token only: the instance URL is checked for syntax but never contacted.
   */
  public AuthorizationResponse<IntegrationError> getAccessToken(ClientCredentialsInputs inputs, ExecutionContext executionContext) {
    return getAccessToken(inputs, executionContext, false);
  }

  /**
   * Same as the token request plus a round trip to the instance, so an instance that cannot serve
   * a digest shows up here rather than on first use.
   */
  public AuthorizationResponse<IntegrationError> validateCredentials(ClientCredentialsInputs inputs, ExecutionContext executionContext) {
    return getAccessToken(inputs, executionContext, true);
  }

  private AuthorizationResponse<IntegrationError> getAccessToken(ClientCredentialsInputs inputs, ExecutionContext executionContext, boolean shouldValidateEndpoint) {
    AuthorizationResponse<IntegrationError> authResponse;

    // Try-with-resources keeps one client open for both the token post and the optional digest
    // post.
    try (InternalHttpClient httpClient = this.httpClientFactory.apply(executionContext.getProxyConfigurationData())) {
      URL url = new URL(String.format("https://accounts.accesscontrol.windows.net/%s/tokens/OAuth/2", inputs.getDirectoryId()));
      // The multi-argument URI constructor quotes characters that are illegal in a URI, so a
      // directory id containing a space is sent as %20 instead of failing.
      URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
      // Runs before any request, so a bad instance URL fails with InvalidUrlException and the URL
      // parse inside createHttpEntity cannot fail afterwards.
      validateUrl(inputs.getInstanceUrl());

      HttpPost post = new HttpPost(uri);
      post.setEntity(createHttpEntity(inputs));

      HttpResponse response = httpClient.execute(post);

      String token = responseParser.parseTokenResponse(response);

      authResponse = AuthorizationResponse.success(token);

      // Only the validation path contacts the instance; the wrapped context carries the new token
      // into the digest request.
      if (authResponse.isSuccess() && shouldValidateEndpoint) {
        validateEndpoint(inputs.getInstanceUrl(), new ExecutionContextImpl(executionContext, authResponse.getAccessToken()), httpClient);
      }

    } catch (URISyntaxException | IOException | ClientCredentialsBaseException e) {

      // Only response-size failures are logged with their stack trace; every caught failure,
      // logged or not, is mapped to localized errors.
      if (e instanceof ResponseSizeException) {
        logger.error(e.getMessage(), e);
      }

      ClientCredentialsExceptionMapper mapper = new ClientCredentialsExceptionMapper(executionContext);
      ErrorTuple<IntegrationError> errors = mapper.getIntegrationError(e);
      authResponse = AuthorizationResponse.error(errors);
    }
    return authResponse;
  }

  private HttpEntity createHttpEntity(ClientCredentialsInputs inputs) throws UnsupportedEncodingException, MalformedURLException {
    String host = new URL(inputs.getInstanceUrl()).getHost();
    List<NameValuePair> nameValuePairList = new ArrayList<>();
    nameValuePairList.add(new BasicNameValuePair("grant_type", "client_credentials"));
    // Application id app and directory id dir give client_id app@dir.
    nameValuePairList.add(new BasicNameValuePair("client_id", inputs.getApplicationId() + "@" + inputs.getDirectoryId()));
    nameValuePairList.add(new BasicNameValuePair("client_secret", inputs.getClientSecret()));
    nameValuePairList.add(new BasicNameValuePair("resource", "00000003-0000-0ff1-ce00-000000000000/" + host + "@" + inputs.getDirectoryId()));
    return new UrlEncodedFormEntity(nameValuePairList);
  }

  /**
   * Accepts the URL only if both java.net.URL and the quoting URI constructor accept it; any parse
   * failure, including IllegalArgumentException, becomes InvalidUrlException.
   */
  private void validateUrl(String urlStr) throws InvalidUrlException {
    try {
      URL url = new URL(urlStr);
      new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
    } catch (MalformedURLException | URISyntaxException | IllegalArgumentException e) {
      throw new InvalidUrlException(e);
    }
  }

  /**
   * Throws when the instance returns no usable digest, so validation fails even though a token was
   * issued.
   */
  private void validateEndpoint(String url, ExecutionContext executionContext, InternalHttpClient httpClient) throws ClientCredentialsBaseException, IOException {
    // The trim applies only to the digest request; the token form and validateUrl use the
    // untrimmed value.
    url = url.trim();
    HttpPost requestDigestPost = new SharePointRequestFactory(executionContext).createFetchDigestRequest(url);

    HttpResponse response = httpClient.execute(requestDigestPost);
    String digest = responseParser.parseDigestResponse(response);
    // A null digest and an empty digest are treated the same way.
    if (digest == null || digest.isEmpty()) {
      throw new MissingDigestException();
    }
  }
}
