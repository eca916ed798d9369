// Stand-in for the platform's current request: a thread-local that the host's filter sets.
package com.torneno.common.web;

import javax.servlet.http.HttpServletRequest;

public class ThreadLocalRequest {
  private static final ThreadLocal<HttpServletRequest> REQUEST = new ThreadLocal<>();

  public static HttpServletRequest get() {
    return REQUEST.get();
  }

  public static void set(HttpServletRequest request) {
    if (request == null) {
      REQUEST.remove();
    } else {
      REQUEST.set(request);
    }
  }
}
