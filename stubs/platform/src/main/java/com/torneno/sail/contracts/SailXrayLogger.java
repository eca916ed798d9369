// Stand-in for the platform's SAIL x-ray logger contract: the offline submission results.
package com.torneno.sail.contracts;

public interface SailXrayLogger {
  enum OfflineFormSubmissionResult {
    MISMATCH_FAILURE
  }
}
