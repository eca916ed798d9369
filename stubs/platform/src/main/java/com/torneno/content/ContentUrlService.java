// Stand-in for the platform's document URLs: <base URI>/doc/<id>.
package com.torneno.content;

import com.torneno.platform.PlatformData;

public class ContentUrlService {
  public String getFullUrl(Long documentId) {
    return PlatformData.get("configuration").path("SuiteConfiguration").path("baseUri").asText("") + "/doc/" + documentId;
  }
}
