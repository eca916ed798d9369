// Stand-in for the platform's calendar serializer: the calendars as JSON, keyed by calendar id.
package com.torneno.suiteapi.process.calendar;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.torneno.platform.PlatformData;
import com.torneno.suiteapi.process.CalendarService;

public final class WorkingCalendarSerializationUtils {
  private WorkingCalendarSerializationUtils() {
  }

  public static String getWorkingCalendarsJson(CalendarService calendarService) {
    ObjectNode json = PlatformData.MAPPER.createObjectNode();
    for (JsonNode calendar : calendarService.getWorkingCalendars()) {
      json.set(calendar.path("id").asText(), calendar);
    }
    return json.toString();
  }
}
