// Stand-in for the platform's download helpers: the file name URL-encoded (UTF-8), for any user agent.
package com.torneno.km.servlet;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class Download {
  private Download() {
  }

  public static String encode(String userAgent, String filename) {
    return URLEncoder.encode(filename, StandardCharsets.UTF_8).replace("+", "%20");
  }
}
