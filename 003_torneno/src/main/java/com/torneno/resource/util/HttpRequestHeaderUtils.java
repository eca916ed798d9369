package com.torneno.resource.util;

import com.torneno.type.json.net.HttpHeadersWrapper;

import java.net.URI;
import java.net.URISyntaxException;

public final class HttpRequestHeaderUtils {
  private HttpRequestHeaderUtils() {
  }

  /**
   * The Referer header as a URI; the request URI when the header is missing or malformed. Never null.
   */
  public static URI getReferer(HttpHeadersWrapper requestHeaders, URI requestUri) {
    String referer = requestHeaders.getHeaderValue("Referer");
    if (referer != null) {
      try {
        URI uri = new URI(referer.trim());
        if (uri.getPath() != null) {
          return uri;
        }
      } catch (URISyntaxException e) {
        // falls back to the request URI
      }
    }
    return requestUri;
  }
}
