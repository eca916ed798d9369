/*
 * Starts a process model as a subprocess, fills its parameters from a single dictionary input and
 * exposes details of the started process as a ProcessInfo output. The constructor builds a service
 * context for the running user and looks up the design and execution services with it. run
 * validates the parameters, builds a start config from the model's declared parameters and
 * initiates the process. It then takes the top-level process id and variables from the result,
 * computes ProcessInfo with retries and records audit history linking this process with the
 * process it was started from. The process model id must be set before run, because every later
 * step reads it.
 */
package com.torneno.process.runtime.activities;

import com.torneno.core.API;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.reaction.ExposedAsReaction;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.kougar.driver.exceptions.SafeRetryException;
import com.torneno.process.StartProcessSmartService2Config;
import com.torneno.process.design.ExtendedProcessDesignService;
import com.torneno.process.engine.NoRequest;
import com.torneno.process.engine.ProcessActionRequest;
import com.torneno.process.engine.TaskRequest;
import com.torneno.process.execution.ProcessParameterBinder;
import com.torneno.process.execution.service.ExtendedProcessExecutionService;
import com.torneno.process.runtime.utils.SmartServiceExceptionFactory;
import com.torneno.services.ServiceContext;
import com.torneno.services.ServiceContextFactory;
import com.torneno.suite.cfg.ConfigurationFactory;
import com.torneno.suite.cfg.FeatureToggleConfiguration;
import com.torneno.suiteapi.common.Name;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.process.ProcessExecutionService;
import com.torneno.suiteapi.process.ProcessStartConfig;
import com.torneno.suiteapi.process.ProcessVariable;
import com.torneno.suiteapi.process.ProcessVariableInstance;
import com.torneno.suiteapi.process.exceptions.SmartServiceException;
import com.torneno.suiteapi.process.framework.TalsatraSmartService;
import com.torneno.suiteapi.process.framework.Input;
import com.torneno.suiteapi.process.framework.Order;
import com.torneno.suiteapi.process.framework.Required;
import com.torneno.suiteapi.process.framework.SmartServiceContext;
import com.torneno.suiteapi.process.palette.AutomationSmartServicesProcessManagement;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.TalsatraTypeLong;
import com.torneno.type.cdt.ProcessInfo;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.Uninterruptibles;

import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * The Start Process smart service allows users to pass process parameters without binding
 * indices, and will return further details about the subprocess started by this smart service
 * in the ProcessInfo CDT.
 */
@AutomationSmartServicesProcessManagement
@Order({"ProcessModel", "ProcessParameters"})
public class StartProcessSmartService2 extends TalsatraSmartService implements ExposedAsReaction {

  private static final Logger LOG = Logger.getLogger(StartProcessSmartService2.class);

  // This is the running user's context; it is used for the service lookups, the authorization
  // error message and each ProcessInfoRetriever.
  private ServiceContext serviceContext;

  private final ProcessExecutionService processExecutionService;
  private final ExtendedProcessExecutionService extendedProcessExecutionService;
  private final ExtendedProcessDesignService processDesignService;
  private final TypeService typeService;

  // Read by getProcessStartConfig, by process initiation, by computeDetails and by the error
  // messages through toString.
  private Long processModelId;
  private TypedValue processParameters;

  // Stays null until run obtains a non-null process id; it also stays null when the id is null and
  // the EPEx runtime toggle allows that.
  private ProcessInfo processDetails;

  public StartProcessSmartService2(
      SmartServiceContext smartServiceContext,
      ProcessExecutionService processExecutionService,
      TypeService typeService
  ) {
    // Use the service context of the user running the smart service
    this.serviceContext = ServiceContextFactory.getServiceContext(smartServiceContext.getUsername());

    this.processExecutionService = processExecutionService;
    // Both lookups use the running user's context, so calls through these services carry that
    // user's context.
    this.processDesignService = (ExtendedProcessDesignService) ServiceLocator.getService(serviceContext, "extended-process-design-service");
    this.extendedProcessExecutionService = (ExtendedProcessExecutionService) ServiceLocator.getService(serviceContext, "extended-process-execution-service");
    this.typeService = typeService;
  }

  private void validateProcessParameters() throws SmartServiceException {
    // A parameters value whose underlying value is null is treated the same as passing no
    // parameters.
    if (processParameters != null && API.typedValueToValue(processParameters).isNull()) {
      processParameters = null;
    }
    // Any non-null value that is not a dictionary fails with error.invalidArgument before the
    // model is looked up.
    if (processParameters != null && !TalsatraTypeLong.DICTIONARY.equals(processParameters.getInstanceType())) {
      throw SmartServiceExceptionFactory.createException(
          this.getClass(),
          new RuntimeException(),
          "error.invalidArgument");
    }
  }

  private void handleNullProcessId() {
    // Starting a process should NOT result in a null process ID except when EPEx Runtime is enabled.
    FeatureToggleConfiguration featureToggleConfiguration = ConfigurationFactory.getConfiguration(FeatureToggleConfiguration.class);
    // Returns quietly only when the EPEx runtime toggle is on; otherwise a null id fails the
    // action.
    if (!featureToggleConfiguration.isEPExRuntimeEnabled()) {
      throw new RuntimeException("Starting a process yielded a null process id");
    }
  }

  @Override
  public void run() throws SmartServiceException {
    // Validation must come first, because getProcessStartConfig passes processParameters straight
    // to the binder.
    validateProcessParameters();

    ProcessStartConfig processStartConfig;
    try {
      processStartConfig = getProcessStartConfig();
    } catch (InsufficientPrivilegesException ipe) {
      // Missing privileges become an authorization error that names the user, while any other
      // failure in looking up or binding parameters becomes an invalid-parameters error that
      // carries the model id.
      throw new SmartServiceException(ErrorCode.AUTHZ_INSUFFICIENT_PRIVILEGES, ipe, serviceContext.getName());
    } catch (Exception e) {
      throw SmartServiceExceptionFactory.createException(
          this.getClass(),
          e,
          "error.invalidProcessModelParameters",
          processModelId.toString());
    }

    ProcessActionRequest processActionRequest;
    try {
      processActionRequest = processDesignService.initiateProcessWithFullResult(processModelId, processStartConfig, true);
    } catch (Exception e) {
      throw SmartServiceExceptionFactory.createException(
          this.getClass(),
          e,
          "error.initiateProcess",
          processModelId.toString());
    }

    // After initiating a process, the result is either a TaskRequest or a NoRequest.
    // The top-level process instance ID and variables are taken from whichever of the two is returned;
    // any other type fails the action.
    Long processId;
    ProcessVariableInstance[] processVariables;
    if (processActionRequest instanceof NoRequest) {
      NoRequest noRequest = (NoRequest) processActionRequest;
      processId = noRequest.getTopLevelProcessId();
      processVariables = noRequest.getTopLevelProcessVariables();
    } else if (processActionRequest instanceof TaskRequest) {
      TaskRequest taskRequest = (TaskRequest) processActionRequest;
      processId = taskRequest.getTopLevelProcessId();
      processVariables = taskRequest.getTopLevelProcessVariables();
    } else {
      throw new RuntimeException("Expected a TaskRequest or a NoRequest");
    }

    if (processId != null) {
      // Audit history is recorded only after the details have been computed, so a failure in
      // computeDetailsWithRetry leaves no audit entries.
      processDetails = computeDetailsWithRetry(processId, processVariables);
      recordAuditHistory(processId);
    } else {
      // Safety check in case no process id was returned.
      handleNullProcessId();
    }
  }

  private void recordAuditHistory(Long processId) {
    // Entries are written in both directions, from the parent to the new process and back, and
    // only when a starting process id exists.
    Long processIdStartedFrom = getProcessIdStartedFrom();
    if (processId != null && processIdStartedFrom != null) {
      extendedProcessExecutionService.recordAuditHistoryForProcess(
          processIdStartedFrom,
          "startSubProcessId",
          Type.PROCESS.valueOf(processId.intValue()));
      extendedProcessExecutionService.recordAuditHistoryForProcess(
          processId,
          "startedByParentProcessId",
          Type.PROCESS.valueOf(processIdStartedFrom.intValue()));
    }
  }

  /**
   * Method responsible for looping back around to compute the ProcessInfo if a SafeRetryException is thrown.  The
   * delay and deadline parameters are defined in {@link StartProcessSmartService2Config}.
   *
   * @param processId Process ID of the subprocess that will be computed
   * @throws SmartServiceException Exceptions thrown by computeDetails that are not safe to retry, or the last
   *         safe-retry exception once retrying is disabled or the deadline has passed.
   */
  private ProcessInfo computeDetailsWithRetry(Long processId, ProcessVariableInstance[] processVariables) throws SmartServiceException {
    // attempts is passed to the backoff and then incremented, so the first retry waits
    // getComputeDetailsBackoffMs(1), the second waits getComputeDetailsBackoffMs(2), and so on.
    long attempts = 1;
    StartProcessSmartService2Config config = ConfigurationFactory.getConfiguration(StartProcessSmartService2Config.class);
    // The deadline is compared with System.currentTimeMillis, so it is read as an absolute time in
    // milliseconds.
    long deadline = config.getDeadline();
    // When the optimization toggle is on, continueRetry is false and a safe-retry failure is
    // rethrown after a single backoff sleep.
    boolean continueRetry = !ConfigurationFactory.getConfiguration(FeatureToggleConfiguration.class).isStartProcessSmartServiceOptimizationEnabled();
    while (true) {
      try {
        return computeDetails(processId, processVariables);
      } catch (SmartServiceException e) {
        if (isSafeRetryException(e)) {
          long backoffMs = config.getComputeDetailsBackoffMs(attempts++);
          LOG.warn("Attempt to compute process details for process id " +
              processId +
              " failed [" +
              e.getExceptionClassName() +
              ": " +
              e.getMessage() +
              "].  Retrying in " +
              backoffMs +
              " ms."
          );
          // The sleep comes before the deadline check, so even the last failing attempt waits one
          // backoff before its exception is rethrown.
          Uninterruptibles.sleepUninterruptibly(backoffMs, TimeUnit.MILLISECONDS);
          if (!continueRetry || System.currentTimeMillis() > deadline) {
            throw e;
          }
        } else {
          LOG.warn("Attempt to compute process details for process id " + processId + " failed.", e);
          throw e;
        }
      }
    }
  }

  private boolean isSafeRetryException(SmartServiceException e) {
    // Only the causes are inspected, and the whole chain is walked, so a SafeRetryException
    // wrapped at any depth counts as retryable.
    Throwable currentCause = e.getCause();
    while (currentCause != null) {
      if (currentCause instanceof SafeRetryException) {
        return true;
      }
      currentCause = currentCause.getCause();
    }
    return false;
  }

  @VisibleForTesting
  ProcessStartConfig getProcessStartConfig() throws Exception {
    // The model's declared parameters are fetched first, and the binder then assigns the
    // dictionary's values to them; a null dictionary is passed to the binder as is.
    ProcessVariable[] processModelParameters = processDesignService.getProcessModelParameters(processModelId);

    Iterable<ProcessVariable> processVariables = new ProcessParameterBinder(typeService).bindValuesToParams(processModelParameters,
        processParameters
    );

    // The bound iterable is copied into a list and then into an array sized by Iterables.size,
    // which walks the iterable again.
    return new ProcessStartConfig(
        Lists.newArrayList(processVariables).toArray(new ProcessVariable[Iterables.size(processVariables)])
    );
  }

  @VisibleForTesting
  ProcessInfo computeDetails(
      Long processId,
      ProcessVariableInstance[] processVariables
  ) throws SmartServiceException {
    try {
      // A new retriever is built on each call, so every retry starts from fresh state.
      ProcessInfoRetriever processInfoRetriever = new ProcessInfoRetriever(
          serviceContext,
          processDesignService,
          typeService,
          processExecutionService,
          extendedProcessExecutionService);
      return processInfoRetriever.retrieve(processModelId, processId, processVariables, true);
    } catch (Exception e) {
      // Every failure is wrapped with its original exception as the cause, which is the chain that
      // isSafeRetryException walks to decide whether to retry.
      throw SmartServiceExceptionFactory.createException(this.getClass(), e, "error.processDetails");
    }
  }

  // Optional: a null value, or a value whose underlying value is null, means the process starts
  // with no parameters bound.
  @Input(required = Required.OPTIONAL)
  public void setProcessParameters(TypedValue processParameters) {
    this.processParameters = processParameters;
  }

  @Input(required = Required.ALWAYS)
  @com.torneno.suiteapi.type.Type(namespace = "http://www.talsatra.com/ae/types/2009", name = "ProcessModel")
  public void setProcessModel(Long processModelId) {
    this.processModelId = processModelId;
  }

  // Exposed as the ProcessInfo output, which is null until run has computed it.
  @Name("ProcessInfo")
  @com.torneno.suiteapi.type.Type(namespace = "http://www.talsatra.com/ae/types/2009", name = "ProcessInfo")
  public ProcessInfo getProcessDetails() {
    return processDetails;
  }
}
