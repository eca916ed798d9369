package com.torneno.rest.shared;

import com.torneno.type.json.net.HttpHeadersWrapper;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;

/**
 * The outgoing JAX-RS response header map as an HttpHeadersWrapper: what is written here is sent as
 * the response's headers.
 */
public class JaxRsResponseHttpHeaders implements HttpHeadersWrapper {
  private final MultivaluedMap<String, Object> responseHeaders;

  public JaxRsResponseHttpHeaders(MultivaluedMap<String, Object> responseHeaders) {
    this.responseHeaders = responseHeaders;
  }

  @Override
  public String getHeaderValue(String headerName) {
    List<Object> values = responseHeaders.get(headerName);
    return values == null || values.isEmpty() ? null : String.valueOf(values.get(0));
  }

  @Override
  public void setHeader(String name, String value) {
    responseHeaders.putSingle(name, value);
  }

  @Override
  public void addHeader(String name, String value) {
    responseHeaders.add(name, value);
  }
}
