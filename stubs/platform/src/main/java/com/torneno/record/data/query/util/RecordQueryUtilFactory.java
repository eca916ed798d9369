// Stand-in for the platform's record query helpers (the record query stand-ins read the data file).
package com.torneno.record.data.query.util;

import com.torneno.record.domain.RecordTypeFactory;
import com.torneno.record.domain.RecordTypeResolverProvider;
import com.torneno.record.relatedrecords.service.RelationshipServiceFactory;
import com.torneno.record.userFilters.xbr.IsModernXbrPredicateImpl;
import com.torneno.services.spring.ServiceContextProvider;

public class RecordQueryUtilFactory {
  public RecordQueryUtilFactory(ServiceContextProvider serviceContextProvider, RelationshipServiceFactory relationshipServiceFactory,
      RecordTypeResolverProvider recordTypeResolverProvider, IsModernXbrPredicateImpl isModernXbrPredicate, RecordTypeFactory recordTypeFactory) {
  }
}
