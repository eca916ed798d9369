// Stand-in for the platform's ICF sanitizer: the properties text with the values of password, secret, token and
// key entries blanked; comments and other lines kept as they are.
package com.torneno.designdeployments.icf;

import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

public class RemoveSensitiveValuesFromIcf {
  private static final Pattern SENSITIVE = Pattern.compile("(?im)^(\\s*[^#!\\s][^=:]*(password|secret|token|apikey|privatekey)[^=:]*[=:]).*$");

  public byte[] execute(byte[] icfData) {
    String icf = new String(icfData, StandardCharsets.UTF_8);
    return SENSITIVE.matcher(icf).replaceAll("$1").getBytes(StandardCharsets.UTF_8);
  }
}
