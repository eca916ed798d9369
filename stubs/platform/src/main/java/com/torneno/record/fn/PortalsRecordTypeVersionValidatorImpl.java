// Stand-in for the platform's portal record type version check: the version the portal was built against
// (none: any) must be the record type's current version.
package com.torneno.record.fn;

public class PortalsRecordTypeVersionValidatorImpl {
  private final String recordTypeVersionUuid;

  public PortalsRecordTypeVersionValidatorImpl(String recordTypeVersionUuid) {
    this.recordTypeVersionUuid = recordTypeVersionUuid;
  }

  public void validate(String currentVersionUuid) {
    if (recordTypeVersionUuid != null && !recordTypeVersionUuid.equals(currentVersionUuid)) {
      throw new RecordVersionMismatchException(recordTypeVersionUuid, currentVersionUuid);
    }
  }
}
