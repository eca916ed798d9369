// Stand-in for the platform's record field evaluators (the record query stand-ins read the data file).
package com.torneno.record.data;

import com.torneno.features.FeatureToggleClient;
import com.torneno.record.reference.supplier.RecordFieldDataSupplier;
import com.torneno.record.relatedrecords.service.RelationshipServiceFactory;
import com.torneno.record.userFilters.FacetPostProcessorImpl;
import com.torneno.record.userFilters.xbr.IsModernXbrPredicateImpl;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.suiteapi.type.TypeService;

public class RecordTypeFieldEvaluatorFactory {
  public RecordTypeFieldEvaluatorFactory(ServiceContextProvider serviceContextProvider, TypeService typeService, FacetPostProcessorImpl facetPostProcessor,
      IsModernXbrPredicateImpl isModernXbrPredicate, RecordFieldDataSupplier recordFieldDataSupplier, Object generateUserFilterExpression,
      FeatureToggleClient featureToggleClient, RelationshipServiceFactory relationshipServiceFactory) {
  }
}
