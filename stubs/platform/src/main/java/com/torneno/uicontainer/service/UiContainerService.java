// Stand-in for the platform's UI container service: the data file's "reports", by uuid or URL stub.
package com.torneno.uicontainer.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.platform.ContentStore;
import com.torneno.uicontainer.UiContainer;

public interface UiContainerService {
  default UiContainer get(String uiContainerUuid) throws InsufficientPrivilegesException, ObjectNotFoundException {
    return of(ContentStore.find("reports", "uuid", uiContainerUuid), uiContainerUuid);
  }

  default UiContainer getByUrlStub(String urlStub) throws InsufficientPrivilegesException, ObjectNotFoundException {
    return of(ContentStore.find("reports", "urlStub", urlStub), urlStub);
  }

  private static UiContainer of(JsonNode report, String key) throws ObjectNotFoundException {
    if (report == null) {
      throw new ObjectNotFoundException("No report " + key);
    }
    return new UiContainer(report);
  }
}
