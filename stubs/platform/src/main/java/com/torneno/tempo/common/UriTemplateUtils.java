// Stand-in for the platform's URI template helpers: templates as a JSON array of {datatype, rel, type, scope, template}.
package com.torneno.tempo.common;

import com.talsatra.uri.UriTemplate;
import com.talsatra.uri.UriTemplateKey;

import java.util.Map;

import javax.xml.namespace.QName;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UriTemplateUtils {
  public static final QName URI_TEMPLATES_JSON_KEY = new QName("urn:talsatra:tempo", "uriTemplates", "tempo");

  private UriTemplateUtils() {
  }

  public static String buildUriTemplateString(Map<UriTemplateKey, UriTemplate> uriTemplates) {
    JSONArray templates = new JSONArray();
    uriTemplates.forEach((key, template) -> templates.put(new JSONObject().put("datatype", key.getDatatypeQName().toString())
        .put("rel", key.getRel()).putOpt("type", key.getType()).putOpt("scope", key.getScope()).put("template", template.getTemplate())));
    return templates.toString();
  }
}
