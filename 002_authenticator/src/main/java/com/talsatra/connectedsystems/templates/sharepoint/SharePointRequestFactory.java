package com.talsatra.connectedsystems.templates.sharepoint;

import com.talsatra.connectedsystems.templateframework.sdk.ExecutionContext;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpHeaders;
import org.apache.http.client.methods.HttpPost;

/**
 * Builds SharePoint REST requests that carry the execution context's access token.
 */
public class SharePointRequestFactory {
  private final ExecutionContext executionContext;

  public SharePointRequestFactory(ExecutionContext executionContext) {
    this.executionContext = executionContext;
  }

  /**
   * POST to the site's contextinfo endpoint, whose reply holds the site's form digest.
   */
  public HttpPost createFetchDigestRequest(String siteUrl) {
    HttpPost post = new HttpPost(StringUtils.removeEnd(siteUrl, "/") + "/_api/contextinfo");
    post.setHeader(HttpHeaders.AUTHORIZATION, "Bearer " + executionContext.getAccessToken());
    post.setHeader(HttpHeaders.ACCEPT, "application/json;odata=verbose");
    return post;
  }
}
