// The host's part: sets the platform's current request and its user (X-Talsatra-User, else the data file's user),
// signed in as that user (the Spring principal).
package com.torneno.host;

import com.torneno.common.web.ThreadLocalRequest;
import com.torneno.platform.PlatformData;
import com.torneno.suiteapi.security.auth.TalsatraUserDetails;

import java.io.IOException;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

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
    String user = PlatformData.currentUser();
    SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken((TalsatraUserDetails) () -> user, null, List.of()));
    try {
      chain.doFilter(request, response);
    } finally {
      SecurityContextHolder.clearContext();
      PlatformData.setCurrentUser(null);
      ThreadLocalRequest.set(null);
    }
  }

  @Override
  public void destroy() {
  }
}
