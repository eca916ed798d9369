// Stand-in for the platform's calendar service: the working calendars of the data file's workingCalendars.
package com.torneno.suiteapi.process;

import com.fasterxml.jackson.databind.JsonNode;
import com.torneno.platform.PlatformData;

public interface CalendarService {
  default JsonNode getWorkingCalendars() {
    return PlatformData.get("workingCalendars");
  }
}
