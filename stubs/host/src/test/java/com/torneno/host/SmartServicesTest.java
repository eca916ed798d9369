package com.torneno.host;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torneno.ap2.pushnotifications.FirebasePayload;
import com.torneno.common.monitoring.ProductMetricsAggregatedDataCollector;
import com.torneno.platform.PlatformData;
import com.torneno.process.engine.ProcessEngine;
import com.torneno.process.engine.PushNotificationSender;
import com.torneno.process.engine.SmartServiceRegistry;
import com.torneno.process.runtime.activities.StartProcessSmartService2;
import com.torneno.process.runtime.activities.WriteToDataStoreSmartService;
import com.torneno.suiteapi.common.exceptions.InvalidGroupException;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.TalsatraTypeLong;
import com.torneno.type.cdt.ProcessInfo;
import com.torneno.type.external.writetodatastore.WriteToDataStoreCore;
import com.torneno.type.refs.UserRef;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SmartServicesTest {
  private static final ObjectMapper JSON = new ObjectMapper().enable(JsonParser.Feature.ALLOW_SINGLE_QUOTES);

  @BeforeClass
  public static void register() {
    SmartServices.register();
  }

  @Before
  public void loadData() throws Exception {
    Serve.loadBundled();
  }

  private static Object run(String name, String inputs) throws Exception {
    return SmartServiceCommand.execute(name, JSON.readTree(inputs));
  }

  private static Exception failure(String name, String inputs) {
    try {
      run(name, inputs);
    } catch (Exception e) {
      return e;
    }
    throw new AssertionError(name + " ran with " + inputs);
  }

  private static Map<?, ?> dictionary(TypedValue variant) {
    return (Map<?, ?>) ((TypedValue) variant.getValue()).getValue();
  }

  private static TypedValue string(String s) {
    return new TypedValue(TalsatraTypeLong.STRING, s);
  }

  @Test
  public void startProcessReturnsProcessInfoAndLinksSubprocesses() throws Exception {
    ProcessInfo info = ((StartProcessSmartService2) run("start-process-2",
        "{'ProcessModel': 101, 'ProcessParameters': {'employeeName': 'Ana Silva'}}")).getProcessDetails();
    Map<?, ?> pp = dictionary(info.getPp());
    Map<?, ?> pm = dictionary(info.getPm());
    Map<?, ?> pv = (Map<?, ?>) info.getPv().getValue();
    Long id = (Long) pp.get("id");
    assertEquals("Onboard Employee", pp.get("name"));
    assertEquals("admin", ((UserRef) pp.get("initiator")).getUsername());
    assertEquals("0005e8a1-2f3c-4b7d-9a10-5c1d2e3f4a51", pm.get("uuid"));
    assertEquals("admin", ((UserRef) pm.get("creator")).getUsername());
    assertEquals(string("Ana Silva"), pv.get(string("employeeName")));
    assertEquals(string("monday"), pv.get(string("startDay")));
    assertFalse(pv.containsKey(string("reviewNote")));

    StartProcessSmartService2 child = (StartProcessSmartService2) SmartServiceRegistry.create(SmartServices.START_PROCESS);
    child.setProcessModel(102L);
    child.setProcessIdStartedFrom(id);
    child.run();
    Long childId = (Long) dictionary(child.getProcessDetails().getPp()).get("id");
    assertEquals(Collections.singletonMap("startSubProcessId", childId.intValue()), ProcessEngine.process(id).auditHistory.get(0));
    assertEquals(Collections.singletonMap("startedByParentProcessId", id.intValue()), ProcessEngine.process(childId).auditHistory.get(0));
  }

  @Test
  public void startProcessErrors() {
    assertTrue(failure("start-process-2", "{'ProcessModel': 101, 'ProcessParameters': 'Ana'}").getMessage().startsWith("error.invalidArgument"));
    assertTrue(failure("start-process-2", "{'ProcessModel': 999, 'ProcessParameters': {}}").getMessage().startsWith("error.initiateProcess [999]"));
    assertTrue(failure("start-process-2", "{'ProcessModel': 102, 'ProcessParameters': {'quantity': 'gale'}}").getMessage()
        .startsWith("error.invalidProcessModelParameters [102]"));
  }

  @Test
  public void pushSendsOnePayloadPerValidTokenAndDeregistersInvalidOnes() throws Exception {
    int before = PushNotificationSender.sent().size();
    run("send-push-notification", "{'Recipients': ['lena.berg', 7], 'Title': '  Shelf 4 is empty ', 'Link': 'https://127.0.0.1/shelves'}");
    List<FirebasePayload> sent = PushNotificationSender.sent().subList(before, PushNotificationSender.sent().size());
    assertEquals(Arrays.asList("fcm-lena-phone", "fcm-jane-pixel", "fcm-omar-ipad"),
        sent.stream().map(FirebasePayload::getDeviceToken).collect(Collectors.toList()));
    assertEquals("Shelf 4 is empty", sent.get(2).getTitle());
    assertEquals("https://127.0.0.1/shelves", sent.get(2).getUrl());
    assertEquals("fcm-omar-ipad", PlatformData.get("appTokens").path("omar.ali").get(0).path("deviceToken").asText());
    assertEquals(1, PlatformData.get("appTokens").path("omar.ali").size());
  }

  @Test
  public void pushOverTheLimitSendsNothing() throws Exception {
    PlatformData.section("configuration").putObject("NotificationConfiguration").put("maxRecipients", 2);
    int before = PushNotificationSender.sent().size();
    long overLimit = ProductMetricsAggregatedDataCollector.counts().getOrDefault("sendPushNotification.recipientsCountGreaterThanLimit", 0L);
    run("send-push-notification", "{'Recipients': ['lena.berg', 7], 'Title': 'Shelf 4 is empty', 'Link': 'https://127.0.0.1/shelves'}");
    assertEquals(before, PushNotificationSender.sent().size());
    assertEquals(overLimit + 1, (long) ProductMetricsAggregatedDataCollector.counts().get("sendPushNotification.recipientsCountGreaterThanLimit"));
  }

  @Test
  public void pushErrors() {
    assertEquals("NOTIFICATION_ERROR_EMPTY_NULL_TITLE", failure("send-push-notification", "{'Recipients': ['jane.doe'], 'Title': '  ', 'Link': 'x'}").getMessage());
    assertEquals("NOTIFICATION_ERROR_NULL_LINK", failure("send-push-notification", "{'Recipients': ['jane.doe'], 'Title': 'Hi', 'Link': null}").getMessage());
    assertEquals("NOTIFICATION_ERROR_EMPTY_NULL_RECIPIENTS", failure("send-push-notification", "{'Recipients': [], 'Title': 'Hi', 'Link': 'x'}").getMessage());
    assertTrue(failure("send-push-notification", "{'Recipients': [99], 'Title': 'Hi', 'Link': 'x'}").getCause() instanceof InvalidGroupException);
  }

  @Test
  public void writeToDataStoreStoresTheRowOrFailsOnAnUnknownEntity() throws Exception {
    TypedValue[] stored = ((WriteToDataStoreSmartService) run("write-to-data-store",
        "{'DataStoreEntity': 'warehouse-order', 'item': 'Packing tape', 'quantity': 12}")).getStoredValues();
    assertEquals(1, stored.length);
    Map<?, ?> row = (Map<?, ?>) ((TypedValue) stored[0].getValue()).getValue();
    assertEquals("Packing tape", row.get("item"));
    assertEquals(12L, row.get("quantity"));
    assertTrue(row.get("id") instanceof Long);
    assertTrue(WriteToDataStoreCore.rows().get("warehouse-order").contains(row));

    long errors = SmartServices.PLUGIN_METRICS.get("writeToDataStoreErrors");
    assertTrue(failure("write-to-data-store", "{'DataStoreEntity': 'no-such-entity', 'item': 'x'}").getMessage().startsWith("error.invalidEntity"));
    assertEquals(errors + 1, SmartServices.PLUGIN_METRICS.get("writeToDataStoreErrors"));
  }
}
