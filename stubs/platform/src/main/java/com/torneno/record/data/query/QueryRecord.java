// Stand-in for the platform's record query pipeline (the export stand-in reads the data file's records).
package com.torneno.record.data.query;

import com.torneno.record.data.RecordTypeFieldEvaluatorFactory;
import com.torneno.record.data.query.util.RecordQueryUtilFactory;
import com.torneno.record.domain.RecordTypeFactory;
import com.torneno.record.domain.RecordTypeResolverProvider;
import com.torneno.record.query.service.DefaultFilterService;
import com.torneno.record.service.RecordDataReadService;
import com.torneno.record.service.SyncedUserRecordService;

import java.util.function.Predicate;

public class QueryRecord {
  public QueryRecord(Object recordQueryCreator, RecordDataReadService recordDataReadService, RecordTypeFactory recordTypeFactory,
      RecordTypeFieldEvaluatorFactory recordTypeFieldEvaluatorFactory, DefaultFilterService defaultFilterService,
      RecordQueryUtilFactory recordQueryUtilFactory, RecordTypeResolverProvider recordTypeResolverProvider,
      QueryRecordTypeSelectionFactory queryRecordTypeSelectionFactory, RecordQueryProjectionTranslatorProvider recordQueryProjectionTranslatorProvider,
      Predicate<Object> isReadOnlyReplicatedRecordType, SyncedUserRecordService syncedUserRecordService) {
  }
}
