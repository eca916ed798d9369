/*
 * Gathers a process's runtime properties and its model's properties from the execution and design
 * services. It stores them in an immutable map keyed by "domain.property" STRING values and typed
 * by the kind of each property. It filters the supplied process variables into a second map and
 * hands both maps to ProcessInfoFactory. If reading the details throws PrivilegeException, it
 * falls back to a map holding only the process id and an empty variables map. Before reading, it
 * may block until the process name and deadline expression groups have been evaluated, depending
 * on feature toggles.
 */
package com.torneno.process.runtime.activities;

import com.torneno.core.expr.Domain;
import com.torneno.naming.MultipleLocator;
import com.torneno.process.StartProcessSmartService2Config;
import com.torneno.process.execution.service.ExtendedProcessExecutionService;
import com.torneno.services.ServiceContext;
import com.torneno.suite.cfg.ConfigurationFactory;
import com.torneno.suite.cfg.FeatureToggleConfiguration;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.process.ProcessDesignService;
import com.torneno.suiteapi.process.ProcessDetails;
import com.torneno.suiteapi.process.ProcessExecutionService;
import com.torneno.suiteapi.process.ProcessModelDetails;
import com.torneno.suiteapi.process.ProcessSummary;
import com.torneno.suiteapi.process.ProcessVariableInstance;
import com.torneno.suiteapi.process.exceptions.InvalidProcessException;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.cdt.ProcessInfo;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.log4j.Logger;

import static com.talsatra.komodo.api.ShardedProcessObjectType.PROCESS;
import static com.torneno.core.Constants.BOOLEAN_FALSE;
import static com.torneno.core.Constants.BOOLEAN_TRUE;
import static com.torneno.process.execution.service.ExpressionGroupType.ERT_P_DEADLINE;
import static com.torneno.process.execution.service.ExpressionGroupType.ERT_P_NAME;
import static com.torneno.type.TalsatraTypeLong.BOOLEAN;
import static com.torneno.type.TalsatraTypeLong.INTEGER;
import static com.torneno.type.TalsatraTypeLong.STRING;
import static com.torneno.type.TalsatraTypeLong.TIMESTAMP;

public class ProcessInfoRetriever {

  private static final Logger LOG = Logger.getLogger(ProcessInfoRetriever.class);
  /**
   * The int values of the name and deadline expression groups, which are the groups whose results
   * feed pp.name and pp.deadline.
   */
  private static final ImmutableSet<Integer> RETRIEVE_PROCESS_DETAILS_WAIT_SET = ImmutableSet.of(ERT_P_NAME.intValue(), ERT_P_DEADLINE.intValue());
  /**
   * Passed with the configured deadline to waitOnExpressionGroup as the delay between retries, in
   * milliseconds.
   */
  private static final long RETRIEVE_PROCESS_DETAILS_RETRY_DELAY_MS = 200;
  private final ServiceContext serviceContext;
  private final ProcessDesignService processDesignService;
  private final TypeService typeService;
  private final ProcessExecutionService processExecutionService;
  private final ExtendedProcessExecutionService extendedProcessExecutionService;

  public ProcessInfoRetriever(ServiceContext serviceContext, ProcessDesignService processDesignService, TypeService typeService, ProcessExecutionService processExecutionService, ExtendedProcessExecutionService extendedProcessExecutionService) {
    this.serviceContext = serviceContext;
    this.processDesignService = processDesignService;
    this.typeService = typeService;
    this.processExecutionService = processExecutionService;
    this.extendedProcessExecutionService = extendedProcessExecutionService;
  }

  /**
   * Delegates with topLevelProcess false, so the top-level process is always looked up to fill the
   * parent fields.
   */
  public ProcessInfo retrieve(Long processModelId, Long processId, ProcessVariableInstance[] processVariablesArray) throws Exception {
    return retrieve(processModelId, processId, processVariablesArray, false);
  }

  /**
   * Only PrivilegeException from the details lookup is caught; any other failure, including one
   * while building the variables map, reaches the caller.
   */
  public ProcessInfo retrieve(Long processModelId, Long processId, ProcessVariableInstance[] processVariablesArray, boolean topLevelProcess) throws Exception {
    Map processDetails;
    try {
      processDetails = retrieveProcessDetails(processModelId, processId, topLevelProcess);
    } catch (PrivilegeException pe) {
      LOG.debug("Error retrieving process details: " + pe.getMessage(), pe);
      LOG.debug("User: " + this.serviceContext.getName() + " does not have permissions to view process or process model properties of process with id: " + processId);
      // With only "pp.id" present, the factory sets every other property to null, sets both
      // starred flags to false and gives both users null names.
      processDetails = createProcessIdMap(processId);
      Map processVariableMap = createProcessVariableMap(new ProcessVariableInstance[]{}); //there are no process variables available without process view privs
      return getProcessInfo(processDetails, processVariableMap);
    }
    Map processVariableMap = createProcessVariableMap(processVariablesArray);
    return getProcessInfo(processDetails, processVariableMap);
  }

  /**
   * Wait for an expression group of a process to be processed or until the configured deadline has passed
   */
  private boolean waitOnExpressionGroup(Long processId, Set<Integer> waitOn) throws InvalidProcessException, PrivilegeException {
    // The configuration is fetched on every call, so a changed deadline applies to the next
    // retrieval.
    StartProcessSmartService2Config config = ConfigurationFactory.getConfiguration(StartProcessSmartService2Config.class);
    long deadline = config.getDeadline();
    return extendedProcessExecutionService.waitOnExpressionGroup(processId, waitOn, deadline,
        RETRIEVE_PROCESS_DETAILS_RETRY_DELAY_MS);
  }

  /**
   * Declared as throwing Exception, but PrivilegeException is the only checked type the caller
   * handles; the wait below can throw it before any detail is read.
   */
  private Map<TypedValue, TypedValue> retrieveProcessDetails(Long processModelId, Long processId, boolean topLevelProcess) throws Exception {
    FeatureToggleConfiguration ftc = ConfigurationFactory.getConfiguration(FeatureToggleConfiguration.class);
    // The wait happens only when all three toggles line up: Java expression execution on, process
    // locking on and the start-process optimization off.
    if (ftc.isExprInJavaExec()) {
      // Wait until the process name and deadline expressions have been evaluated
      if (ftc.isKProcessLockingEnabled() && !ftc.isStartProcessSmartServiceOptimizationEnabled()) {
        waitOnExpressionGroup(processId, RETRIEVE_PROCESS_DETAILS_WAIT_SET);
      }
    }
    ProcessDetails pd = processExecutionService.getProcessDetails(processId);
    String processName = pd.getName();
    Long priority = pd.getPriority().getId();
    String initiator = pd.getInitiator();
    Timestamp startTime = pd.getStartTime();
    Timestamp endTime = pd.getEndTime();
    // The int status, like the locator's server id below, is widened to long so that it fits the
    // INTEGER typed value used for it.
    Long status = (long) pd.getStatus();
    // Favorites are stored as the BOOLEAN_TRUE or BOOLEAN_FALSE constants, and the factory
    // compares against BOOLEAN_TRUE to turn them back into a Boolean.
    Integer starred = pd.getFavorite() ? BOOLEAN_TRUE : BOOLEAN_FALSE;
    String timezone = pd.getTimezone();
    Timestamp deadline = pd.getDeadline();
    Long execId = (long) MultipleLocator.getServerId(PROCESS, processId);
    Long parentProcessId = null;
    String parentProcessName = "";
    Long parentModelId = null;
    String parentModelName = "";
    // The parent fields default to a null id and an empty name, and they keep those values for a
    // top-level process or when the process is its own top level.
    if (!topLevelProcess) {
      ProcessSummary parent = processExecutionService.getTopLevelProcessForProcess(processId);
      // The fields take the top-level process, not the immediate parent. For example, process 42
      // of model 7 with top level 42/7 keeps the defaults, while a top level of 10/3 sets parentId
      // 10 and the parent model id 3.
      if (!Objects.equals(parent.getId(), processId) || !Objects.equals(parent.getProcessModelId(), processModelId)) {
        parentProcessId = parent.getId();
        parentProcessName = parent.getName();
        parentModelId = parent.getProcessModelId();
        parentModelName = parent.getProcessModelName();
      }
    }

    // The model lookup runs after the process lookups, so a PrivilegeException here also sends the
    // caller to the id-only fallback.
    ProcessModelDetails pmProperties = processDesignService.getProcessModelDetails(processModelId);
    String pmUuid = pmProperties.getUuid();
    String pmTimezone = pmProperties.getTimezoneId();
    String pmName = pmProperties.getName();
    String pmDescription = pmProperties.getDescription();
    String pmCreator = pmProperties.getCreator();
    String pmVersion = pmProperties.getLatestPublishedVersion();
    Integer pmStarred = pmProperties.getFavorite() ? BOOLEAN_TRUE : BOOLEAN_FALSE;

    // Guava's builder throws at build() on a duplicate key, so each domain and property pair may
    // appear only once. Values may wrap null, but each TypedValue itself is never null.
    return ImmutableMap.<TypedValue, TypedValue>builder()
        .put(createKey(Domain.PP, "id"), tv(INTEGER, processId))
        .put(createKey(Domain.PP, "name"), tv(STRING, processName))
        .put(createKey(Domain.PP, "priority"), tv(INTEGER, priority))
        .put(createKey(Domain.PP, "initiator"), tv(STRING, initiator))
        .put(createKey(Domain.PP, "startTime"), tv(TIMESTAMP, startTime))
        .put(createKey(Domain.PP, "deadline"), tv(TIMESTAMP, deadline))
        .put(createKey(Domain.PP, "timeZone"), tv(STRING, timezone))
        .put(createKey(Domain.PP, "starred"), tv(BOOLEAN, starred))
        .put(createKey(Domain.PP, "execId"), tv(INTEGER, execId))
        .put(createKey(Domain.PP, "status"), tv(INTEGER, status))
        .put(createKey(Domain.PP, "endTime"), tv(TIMESTAMP, endTime))
        .put(createKey(Domain.PP, "parentId"), tv(INTEGER, parentProcessId))
        .put(createKey(Domain.PP, "parentName"), tv(STRING, parentProcessName))
        .put(createKey(Domain.PM, "id"), tv(INTEGER, processModelId))
        .put(createKey(Domain.PM, "uuid"), tv(STRING, pmUuid))
        .put(createKey(Domain.PM, "name"), tv(STRING, pmName))
        .put(createKey(Domain.PM, "description"), tv(STRING, pmDescription))
        .put(createKey(Domain.PM, "version"), tv(STRING, pmVersion))
        .put(createKey(Domain.PM, "creator"), tv(STRING, pmCreator))
        .put(createKey(Domain.PM, "timeZone"), tv(STRING, pmTimezone))
        .put(createKey(Domain.PM, "starred"), tv(BOOLEAN, pmStarred))
        .put(createKey(Domain.PM, "parentId"), tv(INTEGER, parentModelId))
        .put(createKey(Domain.PM, "parentName"), tv(STRING, parentModelName))
        .build();
  }

  /**
   * The fallback map for the privilege-denied path holds only the process id, keyed the same way
   * as in the full map.
   */
  private Map createProcessIdMap(Long processId) {
    return ImmutableMap.<TypedValue, TypedValue>builder()
        .put(createKey(Domain.PP, "id"), tv(INTEGER, processId))
        .build();
  }

  private static TypedValue tv(Long type, Object value) {
    return new TypedValue(type, value);
  }

  /**
   * A new factory is created for each call, and it shares this retriever's TypeService.
   */
  private ProcessInfo getProcessInfo(Map processDetails, Map processVariableMap) {
    return new ProcessInfoFactory(this.typeService).create(processDetails, processVariableMap);
  }

  /**
   * Keeps the array's order. When two variables share a name, the later value replaces the earlier
   * one but stays in the earlier one's position.
   */
  private Map createProcessVariableMap(ProcessVariableInstance[] processVariablesArray) {
    Map<TypedValue, TypedValue> processVariableMap = new LinkedHashMap<>();
    for (ProcessVariableInstance processVariable : processVariablesArray) {

      // Hidden variables are left out entirely, so they never reach pv.
      if (!processVariable.isHidden()) {
        // The key is the variable name as a STRING, and the value keeps the variable's own
        // instance type together with its running value.
        processVariableMap.put(tv(STRING, processVariable.getName()), tv(processVariable.getInstanceType(), processVariable.getRunningValue()));
      }
    }
    return processVariableMap;
  }

  /**
   * The key text is the domain's string form plus "." plus the property. The factory looks up
   * literal "pp." and "pm." prefixes, so the two must produce identical strings.
   */
  private static TypedValue createKey(Domain domain, String property) {
    return tv(STRING, domain + "." + property);
  }
}
