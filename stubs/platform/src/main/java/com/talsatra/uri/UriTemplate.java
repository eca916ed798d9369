// Stand-in for the platform's URI template: {name} variables replaced by their URL-encoded values.
package com.talsatra.uri;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UriTemplate {
  private static final Pattern VARIABLE = Pattern.compile("\\{([^}]+)}");
  private final String template;

  public UriTemplate(String template) {
    this.template = template;
  }

  public String getTemplate() {
    return template;
  }

  public String expand(Map<String, ?> values) {
    Matcher m = VARIABLE.matcher(template);
    StringBuilder out = new StringBuilder();
    while (m.find()) {
      Object value = values.get(m.group(1));
      String encoded = value == null ? "" : URLEncoder.encode(value.toString(), StandardCharsets.UTF_8).replace("+", "%20");
      m.appendReplacement(out, Matcher.quoteReplacement(encoded));
    }
    return m.appendTail(out).toString();
  }

  public String expand(Object... namesAndValues) {
    Map<String, Object> values = new HashMap<>();
    for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
      values.put(String.valueOf(namesAndValues[i]), namesAndValues[i + 1]);
    }
    return expand(values);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof UriTemplate && template.equals(((UriTemplate) o).template);
  }

  @Override
  public int hashCode() {
    return template.hashCode();
  }

  @Override
  public String toString() {
    return template;
  }
}
