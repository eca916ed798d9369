// Stand-in for the platform's record type with a synced replica: its identity and name.
package com.torneno.record.domain;

public interface SupportsReadOnlyReplicatedRecordType extends RecordTypeUniqueIdentifier {
  String getName();
}
