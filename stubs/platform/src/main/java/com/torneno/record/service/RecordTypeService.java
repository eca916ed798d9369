// Stand-in for the platform's record type service: the data file's "recordTypes", by uuid or id.
package com.torneno.record.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.platform.ContentStore;
import com.torneno.record.domain.RecordTypeSummary;
import com.torneno.record.domain.RecordTypeWithDetailViewCfgs;
import com.torneno.record.persistence.RecordTypeView;

public interface RecordTypeService {
  default RecordTypeSummary get(String recordTypeUuid, RecordTypeView view) throws InsufficientPrivilegesException, ObjectNotFoundException {
    return of(ContentStore.find("recordTypes", "uuid", recordTypeUuid), recordTypeUuid);
  }

  default RecordTypeSummary get(Long recordTypeId, RecordTypeView view) throws InsufficientPrivilegesException, ObjectNotFoundException {
    return of(ContentStore.find("recordTypes", "id", recordTypeId), recordTypeId);
  }

  private static RecordTypeSummary of(JsonNode recordType, Object key) throws ObjectNotFoundException {
    if (recordType == null) {
      throw new ObjectNotFoundException("No record type " + key);
    }
    return new RecordTypeWithDetailViewCfgs(recordType);
  }
}
