// Stand-in for the platform's URL-safe Base64 codec.
package com.torneno.common.encoding;

import java.util.Base64;

public class Base64UrlSafe {
  public byte[] decodeByteArray(byte[] encoded) {
    return Base64.getUrlDecoder().decode(encoded);
  }
}
