// Stand-in for the platform's header access: read the first value, set or add a value.
package com.torneno.type.json.net;

public interface HttpHeadersWrapper {
  String getHeaderValue(String name);

  void setHeader(String name, String value);

  void addHeader(String name, String value);
}
