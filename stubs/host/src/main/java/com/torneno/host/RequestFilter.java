// The host's part: sets the platform's current request and its user (X-Talsatra-User, else the data file's user).
package com.torneno.host;

import com.torneno.common.web.ThreadLocalRequest;
import com.torneno.platform.PlatformData;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

final class RequestFilter implements Filter {
  @Override
  public void init(FilterConfig config) {
  }

  @Override
  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
      throws IOException, ServletException {
    HttpServletRequest http = (HttpServletRequest) request;
    ThreadLocalRequest.set(http);
    PlatformData.setCurrentUser(http.getHeader("X-Talsatra-User"));
    try {
      chain.doFilter(request, response);
    } finally {
      PlatformData.setCurrentUser(null);
      ThreadLocalRequest.set(null);
    }
  }

  @Override
  public void destroy() {
  }
}
