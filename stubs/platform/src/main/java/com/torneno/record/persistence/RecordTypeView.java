// Stand-in for the platform's record type read views.
package com.torneno.record.persistence;

public enum RecordTypeView {
  Summary, WithDetailViewConfigs, WithRelatedActionsAndDetailViewConfigs
}
