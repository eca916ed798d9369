/*
 * Adapts the JAX-RS request header map to HttpHeadersWrapper: reads return a header's first value,
 * and writes change the wrapped map directly.
 */
package com.torneno.rest.shared;

import com.torneno.type.json.net.HttpHeadersWrapper;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;

/**
 * The JAX-RS request headers (matched case-insensitively by the runtime) as an HttpHeadersWrapper.
 */
public class JaxRsRequestHttpHeaders implements HttpHeadersWrapper {
  private final MultivaluedMap<String, String> requestHeaders;

  public JaxRsRequestHttpHeaders(MultivaluedMap<String, String> requestHeaders) {
    this.requestHeaders = requestHeaders;
  }

  @Override
  public String getHeaderValue(String headerName) {
    List<String> values = requestHeaders.get(headerName);
    // A header that is absent or has no values yields null.
    return values == null || values.isEmpty() ? null : values.get(0);
  }

  @Override
  public void setHeader(String name, String value) {
    // putSingle replaces every existing value of the header, while addHeader appends one.
    requestHeaders.putSingle(name, value);
  }

  @Override
  public void addHeader(String name, String value) {
    requestHeaders.add(name, value);
  }
}
