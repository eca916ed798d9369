// The host's part: registers the smart services of 005_activities with the process engine stand-in by their
// schema ids, each created with the collaborators the platform gives it.
package com.torneno.host;

import com.torneno.monitoring.prometheus.PluginMetrics;
import com.torneno.process.engine.SmartServiceRegistry;
import com.torneno.process.runtime.activities.SendPushNotificationSmartService;
import com.torneno.process.runtime.activities.StartProcessSmartService2;
import com.torneno.process.runtime.activities.WriteToDataStoreSmartService;
import com.torneno.record.replicainteraction.SmartServiceRecordReplicaInteractor;
import com.torneno.services.ServiceContext;
import com.torneno.services.ServiceContextFactory;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.personalization.GroupService;
import com.torneno.suiteapi.process.ProcessExecutionService;
import com.torneno.type.external.writetodatastore.WriteToDataStoreCore;

public final class SmartServices {
  public static final String PREFIX = "talsatra.system.smart-services.";
  public static final String START_PROCESS = PREFIX + "start-process-2";
  public static final String SEND_PUSH_NOTIFICATION = PREFIX + "send-push-notification";
  public static final String WRITE_TO_DATA_STORE = PREFIX + "write-to-data-store";
  public static final PluginMetrics PLUGIN_METRICS = new PluginMetrics();

  private SmartServices() {
  }

  public static void register() {
    SmartServiceRegistry.register(START_PROCESS, ctx -> {
      ServiceContext sc = ServiceContextFactory.getServiceContext(ctx.getUsername());
      return new StartProcessSmartService2(ctx, (ProcessExecutionService) ServiceLocator.getService(sc, "process-execution-service"),
          ServiceLocator.getTypeService(sc));
    });
    SmartServiceRegistry.register(SEND_PUSH_NOTIFICATION, ctx -> new SendPushNotificationSmartService());
    SmartServiceRegistry.register(WRITE_TO_DATA_STORE, ctx -> {
      ServiceContext sc = ServiceContextFactory.getServiceContext(ctx.getUsername());
      return new WriteToDataStoreSmartService(ServiceLocator.getContentService(sc), (GroupService) ServiceLocator.getService(sc, "group-service"),
          ServiceLocator.getTypeService(sc), new WriteToDataStoreCore(), PLUGIN_METRICS, new SmartServiceRecordReplicaInteractor());
    });
  }
}
