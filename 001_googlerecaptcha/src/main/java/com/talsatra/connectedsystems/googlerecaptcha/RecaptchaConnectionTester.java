/*
 * Checks whether reCAPTCHA Enterprise credentials work by sending one assessment request and
 * turning the reply into a TestConnectionResult. checkConnection calls callTestEndpoint, which
 * builds a JSON POST to the project's assessments endpoint with the API key as a query parameter
 * and sends it through the shared HTTP client. A 200 status counts as success. Any other status
 * reports the server's error message, and any exception reports a localized generic error.
 */
package com.talsatra.connectedsystems.googlerecaptcha;

import com.talsatra.bootstrap.localization.Localizer;
import com.talsatra.connectedsystems.templateframework.sdk.connectiontesting.TestConnectionResult;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class RecaptchaConnectionTester {

  public static final String GENERIC_ERROR = "error.testConnection.genericError";
  private static final String DEFAULT_RECAPTCHA_ACTION = "submit";
  private final Localizer localizer;
  /**
   * The first constructor creates a default client; the second uses a caller-supplied one. This
   * class never closes the client.
   */
  private CloseableHttpClient client;

  public RecaptchaConnectionTester(Localizer localizer) {
    this.localizer = localizer;
    this.client = HttpClients.createDefault();
  }

  public RecaptchaConnectionTester(Localizer localizer, CloseableHttpClient client) {
    this.localizer = localizer;
    this.client = client;
  }

  public TestConnectionResult checkConnection(String siteKey, String apiKey, String projectId) {
    // Try-with-resources closes the response on every path, including when reading or parsing the
    // error body throws.
    try (CloseableHttpResponse response = callTestEndpoint(siteKey, apiKey, projectId)) {
      final StatusLine status = response.getStatusLine();
      if (status.getStatusCode() == HttpStatus.SC_OK) {
        return TestConnectionResult.success();
      } else {
        // The body must be JSON with error.message. Otherwise getJSONObject or getString throws,
        // and the catch below returns the generic text.
        String responseString = EntityUtils.toString(response.getEntity());
        // Attempt to get a more detailed error message from the response
        JSONObject responseJson = new JSONObject(responseString);
        JSONObject errorDetails = responseJson.getJSONObject("error");
        String errorMessage = errorDetails.getString("message");
        return TestConnectionResult.error(errorMessage);
      }
    } catch (Exception e) {
      return TestConnectionResult.error(localizer.getText(GENERIC_ERROR));
    }
  }

  private CloseableHttpResponse callTestEndpoint(String siteKey, String apiKey, String projectId)
      throws Exception {
    // The token is a fixed placeholder; only the HTTP status of the call is inspected.
    String testToken = "test-token";

    Map<String, String> event = new HashMap<>();
    event.put("token", testToken);
    event.put("siteKey", siteKey);
    event.put("expectedAction", DEFAULT_RECAPTCHA_ACTION);

    Map<String, Object> request = new HashMap<>();
    // The request body becomes
    // {"event":{"token":"test-token","siteKey":siteKey,"expectedAction":"submit"}}.
    request.put("event", new JSONObject(event));

    StringEntity postData = new StringEntity(new JSONObject(request).toString());
    URIBuilder uriBuilder = new URIBuilder(
        "https://recaptchaenterprise.googleapis.com/v1/projects/" + projectId + "/assessments");
    // The URI ends as .../projects/{projectId}/assessments?key={apiKey}.
    uriBuilder.setParameter("key", apiKey);

    HttpPost recaptchaVerify = new HttpPost(uriBuilder.build());
    recaptchaVerify.setEntity(postData);
    recaptchaVerify.setHeader("Accept", "application/json");
    recaptchaVerify.setHeader("Content-type", "application/json");

    return client.execute(recaptchaVerify);
  }
}
