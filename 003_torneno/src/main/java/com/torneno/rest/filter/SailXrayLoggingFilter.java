package com.torneno.rest.filter;

import com.torneno.common.monitoring.SailXrayLoggingData;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * SAIL x-ray monitoring: each request starts with empty x-ray data; logData writes out what was
 * gathered so far (once per rendered UI) to the "sail.xray" log.
 */
public class SailXrayLoggingFilter implements Filter {
  private static final Logger LOG = Logger.getLogger("sail.xray");
  private static final ThreadLocal<String> REQUEST = new ThreadLocal<>();

  @Override
  public void init(FilterConfig filterConfig) {
  }

  @Override
  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
      throws IOException, ServletException {
    SailXrayLoggingData.reset();
    REQUEST.set(((HttpServletRequest) request).getMethod() + " " + ((HttpServletRequest) request).getRequestURI());
    try {
      chain.doFilter(request, response);
    } finally {
      REQUEST.remove();
      SailXrayLoggingData.reset();
    }
  }

  @Override
  public void destroy() {
  }

  public static void logData() {
    LOG.info(REQUEST.get() + " " + SailXrayLoggingData.current().getEvents());
  }
}
