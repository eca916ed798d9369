// Stand-in for the platform's failure of a reply body over the HTTP client's size limit.
package com.talsatra.bootstrap.io;

import java.io.IOException;

public class ResponseSizeException extends IOException {
  public ResponseSizeException(String message) {
    super(message);
  }
}
