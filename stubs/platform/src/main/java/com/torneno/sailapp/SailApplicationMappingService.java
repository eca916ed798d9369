// Stand-in for the platform's SAIL application mapping: a new application per call; a site's navigation needs
// the site ("<site>/nav") and a record list its record type (urlStub) in the data file.
package com.torneno.sailapp;

import com.torneno.core.expr.portable.cdt.RecordInstanceListIdentifierConstants;
import com.torneno.core.expr.portable.cdt.SiteConstants;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.platform.ContentStore;

import java.util.Map;

import javax.xml.namespace.QName;

public interface SailApplicationMappingService {
  default LegacySailApplicationFacade getSailApplicationFacadeByTypeAndApplicationFields(QName applicationType,
      Map<String, Object> applicationFields) throws ObjectNotFoundException {
    String urlStub = String.valueOf(applicationFields.get("urlStub"));
    if (applicationType.equals(SiteConstants.QNAME) && ContentStore.find("sites", "urlStub", urlStub.replaceFirst("/nav$", "")) == null
        || applicationType.equals(RecordInstanceListIdentifierConstants.QNAME) && ContentStore.find("recordTypes", "urlStub", urlStub) == null) {
      throw new ObjectNotFoundException("No " + applicationType.getLocalPart() + " application " + urlStub);
    }
    return new LegacySailApplicationFacade(applicationType, applicationFields);
  }
}
