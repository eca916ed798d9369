// Stand-in for the platform's URI matching: the value of the first URI template the URI matches (its
// datatype, with the template's variables as fields), else a plain Link to the URI.
package com.torneno.uritemplates;

import com.talsatra.uri.UriTemplate;
import com.talsatra.uri.UriTemplateKey;
import com.torneno.suite.cfg.Features;
import com.torneno.type.cdt.AbstractCdt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UriTemplateScanner {
  private static final Pattern VARIABLE = Pattern.compile("\\{([^}]+)}");

  public AbstractCdt matchUriToMobileSupportedStartPageCdt(String uri, Features clientFeatures) {
    for (Map.Entry<UriTemplateKey, UriTemplate> t : UriTemplateMappings.get().getUriTemplateProvider().getUriTemplates().entrySet()) {
      List<String> names = new ArrayList<>();
      Matcher v = VARIABLE.matcher(t.getValue().getTemplate());
      StringBuilder regex = new StringBuilder();
      int end = 0;
      while (v.find()) {
        regex.append(Pattern.quote(t.getValue().getTemplate().substring(end, v.start()))).append("([^/?&]+)");
        names.add(v.group(1));
        end = v.end();
      }
      Matcher m = Pattern.compile(regex + Pattern.quote(t.getValue().getTemplate().substring(end))).matcher(uri);
      if (m.matches()) {
        Map<String, Object> fields = new LinkedHashMap<>();
        for (int i = 0; i < names.size(); i++) {
          fields.put(names.get(i), m.group(i + 1));
        }
        return new AbstractCdt(t.getKey().getDatatypeQName().getLocalPart(), fields) { };
      }
    }
    return new AbstractCdt("Link", Map.of("label", "", "uri", uri)) { };
  }
}
