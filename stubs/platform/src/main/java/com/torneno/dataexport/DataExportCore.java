// Stand-in for the platform's data export kinds.
package com.torneno.dataexport;

public class DataExportCore {
  public enum DataExportEnvironment {
    RECORD_LIST, RECORD_POWERED_GRID, RPG_RECORD_LIST, TRANSLATION_SET
  }

  public static boolean isGridFieldExport(DataExportEnvironment environment) {
    return environment == DataExportEnvironment.RECORD_POWERED_GRID || environment == DataExportEnvironment.RPG_RECORD_LIST;
  }
}
