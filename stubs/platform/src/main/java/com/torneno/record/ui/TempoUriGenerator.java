// Stand-in for the platform's Tempo URIs: document content and user records, relative to the suite.
package com.torneno.record.ui;

import com.torneno.suiteapi.content.ContentConstants;

public interface TempoUriGenerator {
  default String generateContentUri(Long contentId, Integer version) {
    return "doc/" + contentId + (ContentConstants.VERSION_CURRENT.equals(version) ? "" : "/" + version);
  }

  default String getUserRecordHref(String userUuid) {
    return "tempo/records/users/item/" + userUuid;
  }
}
