// Stand-in for the platform's process engine (design and execution services): process models from the data
// file's "processModels", started processes held in memory; each instance acts for one user. A start form holds
// a text field per parameter and a "submit" field: posted as "true", it starts the process with the values.
package com.torneno.process.engine;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.torneno.common.clientstate.ClientState;
import com.torneno.core.expr.portable.Value;
import com.torneno.platform.ContentStore;
import com.torneno.platform.SailUi;
import com.torneno.process.design.ExtendedProcessDesignService;
import com.torneno.process.execution.service.ExtendedProcessExecutionService;
import com.torneno.process.runtime.forms.Form;
import com.torneno.suiteapi.common.exceptions.InvalidProcessModelException;
import com.torneno.suiteapi.process.ProcessDetails;
import com.torneno.suiteapi.process.ProcessExecutionService;
import com.torneno.suiteapi.process.ProcessModelDetails;
import com.torneno.suiteapi.process.ProcessStartConfig;
import com.torneno.suiteapi.process.ProcessSummary;
import com.torneno.suiteapi.process.ProcessVariable;
import com.torneno.suiteapi.process.ProcessVariableInstance;
import com.torneno.suiteapi.process.exceptions.InvalidProcessException;
import com.torneno.type.TalsatraTypeLong;
import com.torneno.type.cdt.UiConfigLike;
import com.torneno.uidesigner.ActionResponse;
import com.torneno.uidesigner.FormActionResponse;
import com.torneno.uidesigner.ProcessStartedActionResponse;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public class ProcessEngine implements ExtendedProcessDesignService, ProcessExecutionService, ExtendedProcessExecutionService {
  private static final int STATUS_ACTIVE = 1;
  private static final Map<Long, StartedProcess> PROCESSES = Collections.synchronizedMap(new LinkedHashMap<>());
  private static final AtomicLong IDS = new AtomicLong(1000);
  private static final ObjectMapper VALUES = new ObjectMapper().enable(DeserializationFeature.USE_LONG_FOR_INTS);
  private final String user;

  public ProcessEngine(String user) {
    this.user = user;
  }

  public static List<StartedProcess> startedProcesses() {
    synchronized (PROCESSES) {
      return new ArrayList<>(PROCESSES.values());
    }
  }

  public static StartedProcess process(Long processId) {
    StartedProcess p = PROCESSES.get(processId);
    if (p == null) {
      throw new IllegalArgumentException("No process with id " + processId);
    }
    return p;
  }

  private static JsonNode model(Long processModelId) {
    return Objects.requireNonNullElse(ContentStore.find("processModels", "id", processModelId), MissingNode.getInstance());
  }

  private static JsonNode existingModel(Long processModelId) throws InvalidProcessModelException {
    JsonNode model = ContentStore.find("processModels", "id", processModelId);
    if (model == null) {
      throw new InvalidProcessModelException("No process model with id " + processModelId);
    }
    return model;
  }

  // A model variable: {"name", "type" (a TalsatraTypeLong name), "value", "parameter", "hidden"}.
  private static ProcessVariable variable(JsonNode v) {
    try {
      Long type = (Long) TalsatraTypeLong.class.getField(v.path("type").asText("STRING")).get(null);
      return new ProcessVariable(v.path("name").asText(), type, VALUES.convertValue(v.get("value"), Object.class), v.path("hidden").asBoolean());
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Bad process variable " + v, e);
    }
  }

  @Override
  public ProcessModelDetails getProcessModelDetails(Long processModelId) {
    return new ProcessModelDetails(model(processModelId));
  }

  @Override
  public Long getProcessModelIdByUuid(String uuid) throws InvalidProcessModelException {
    JsonNode m = ContentStore.find("processModels", "uuid", uuid);
    if (m == null) {
      throw new InvalidProcessModelException("No process model with uuid " + uuid);
    }
    return m.path("id").asLong();
  }

  @Override
  public ActionResponse evaluateStartForm(Long processModelId, String reevaluationUri, ClientState clientState, UiConfigLike<?> posted)
      throws InvalidProcessModelException {
    JsonNode model = existingModel(processModelId);
    Map<String, String> values = SailUi.values(posted);
    List<ProcessVariable> params = new ArrayList<>();
    Map<String, Object> facts = new LinkedHashMap<>();
    for (ProcessVariable p : getProcessModelParameters(processModelId)) {
      String text = values.getOrDefault(p.getName(), p.getValue() == null ? "" : String.valueOf(p.getValue()));
      facts.put(p.getName(), text);
      params.add(new ProcessVariable(p.getName(), p.getInstanceType(),
          TalsatraTypeLong.INTEGER.equals(p.getInstanceType()) && text.matches("-?\\d+") ? (Object) Long.valueOf(text) : text, false));
    }
    if ("true".equals(values.get("submit"))) {
      ProcessStartConfig config = new ProcessStartConfig(params.toArray(new ProcessVariable[0]));
      return new ProcessStartedActionResponse(((NoRequest) initiateProcessWithFullResult(processModelId, config, true)).getTopLevelProcessId());
    }
    facts.put("submit", "false");
    facts.put("reevaluationUri", reevaluationUri);
    facts.putAll(SailUi.bindings(clientState));
    Form form = new Form(null, Form.FormType.TASK_FORM, true, SailUi.ui(model.path("name").asText(), posted, facts));
    return new FormActionResponse(form, processModelId, false);
  }

  @Override
  public ProcessVariable[] getProcessModelParameters(Long processModelId) {
    List<ProcessVariable> params = new ArrayList<>();
    for (JsonNode v : model(processModelId).path("variables")) {
      if (v.path("parameter").asBoolean()) {
        params.add(variable(v));
      }
    }
    return params.toArray(new ProcessVariable[0]);
  }

  @Override
  public ProcessActionRequest initiateProcessWithFullResult(Long processModelId, ProcessStartConfig config, boolean fullResult)
      throws InvalidProcessModelException {
    JsonNode model = existingModel(processModelId);
    Map<String, ProcessVariable> variables = new LinkedHashMap<>();
    for (JsonNode v : model.path("variables")) {
      variables.put(v.path("name").asText(), variable(v));
    }
    for (ProcessVariable p : config.getParameters()) {
      variables.put(p.getName(), p);
    }
    StartedProcess p = new StartedProcess(IDS.incrementAndGet(), processModelId, model, user, new ArrayList<>(variables.values()));
    PROCESSES.put(p.id, p);
    return new NoRequest(p.id, p.variables.stream().map(ProcessVariableInstance::new).toArray(ProcessVariableInstance[]::new));
  }

  @Override
  public ProcessDetails getProcessDetails(Long processId) {
    return process(processId);
  }

  @Override
  public ProcessSummary getTopLevelProcessForProcess(Long processId) {
    StartedProcess p = process(processId);
    return new ProcessSummary(p.id, p.modelId, p.getName(), model(p.modelId).path("name").asText(null));
  }

  @Override
  public boolean waitOnExpressionGroup(Long processId, Set<Integer> waitOn, long deadline, long retryDelayMs)
      throws InvalidProcessException {
    if (!PROCESSES.containsKey(processId)) {
      throw new InvalidProcessException("No process with id " + processId);
    }
    return true;
  }

  @Override
  public void recordAuditHistoryForProcess(Long processId, String key, Value<?> value) {
    process(processId).auditHistory.add(Collections.singletonMap(key, value.getValue()));
  }

  public static final class StartedProcess extends ProcessDetails {
    public final Long id;
    public final Long modelId;
    public final List<ProcessVariable> variables;
    public final List<Map<String, Object>> auditHistory = Collections.synchronizedList(new ArrayList<>());

    StartedProcess(Long id, Long modelId, JsonNode model, String initiator, List<ProcessVariable> variables) {
      this.id = id;
      this.modelId = modelId;
      this.variables = variables;
      this.name = model.path("name").asText();
      this.priority = new Priority(model.path("priority").asLong(1));
      this.initiator = initiator;
      this.startTime = new Timestamp(System.currentTimeMillis());
      this.status = STATUS_ACTIVE;
      this.timezone = model.path("timeZone").asText(null);
    }
  }
}
