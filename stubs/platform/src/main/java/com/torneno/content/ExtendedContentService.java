// Stand-in for the platform's extended content service.
package com.torneno.content;

import com.torneno.suiteapi.content.ContentService;

public interface ExtendedContentService extends ContentService {
}
