// Stand-in for the platform's request-scoped content cache: passes each call to the content service.
package com.torneno.content;

import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.exceptions.InvalidVersionException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;

public class CachingContentService implements ContentService {
  private final ContentService delegate;

  public CachingContentService(ContentService delegate, ServiceContext sc) {
    this.delegate = delegate;
  }

  @Override
  public Long getIdByUuid(String uuid) {
    return delegate.getIdByUuid(uuid);
  }

  @Override
  public Content getVersion(Long id, Integer version) throws InvalidContentException, InvalidVersionException, PrivilegeException {
    return delegate.getVersion(id, version);
  }
}
