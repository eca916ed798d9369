// Stand-in for the platform's record type sources.
package com.torneno.record.domain;

public enum RecordTypeType {
  EntityBacked, ExpressionBacked, ProcessBacked
}
