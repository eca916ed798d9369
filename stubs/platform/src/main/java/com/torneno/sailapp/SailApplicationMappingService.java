// Stand-in for the platform's SAIL application lookup: the application of that type with those fields.
package com.torneno.sailapp;

import java.util.Map;

import javax.xml.namespace.QName;

public interface SailApplicationMappingService {
  default LegacySailApplicationFacade getSailApplicationFacadeByTypeAndApplicationFields(QName applicationType,
      Map<String, Object> applicationFields) {
    return new LegacySailApplicationFacade(applicationType, applicationFields);
  }
}
