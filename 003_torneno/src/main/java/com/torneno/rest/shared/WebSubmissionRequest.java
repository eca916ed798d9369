/*
 * Turns the result of a wrapped form-submission request into a JAX-RS Response. call0 runs the
 * wrapped request and dispatches on the kind of ActionResponse it gets. Empty, action-based and
 * process-started results become a fallback UI config, and validation failures become 400
 * responses with localized errors. Form results go to processFormActionResponse, which either ends
 * the chain or asks a WebFormRequest for the next form. All handleNoActivityChain overloads funnel
 * into one method that returns a bare OK for legacy response types and otherwise a UiConfig with a
 * single fallback link.
 */
package com.torneno.rest.shared;

import com.torneno.common.webapi.WebApiErrorBuilder;
import com.torneno.core.expr.SaveRequestEvent;
import com.torneno.process.runtime.forms.Form;
import com.torneno.process.runtime.forms.LegacyDesignerForm;
import com.torneno.sail.FormFormats;
import com.torneno.suite.cfg.Features;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.common.exceptions.InvalidStateException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.process.ProcessExecutionService;
import com.torneno.suiteapi.process.exceptions.InvalidActivityException;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.cdt.FormLayout;
import com.torneno.type.cdt.FormUi;
import com.torneno.type.cdt.Link;
import com.torneno.type.cdt.LinkLike;
import com.torneno.type.cdt.UiConfig;
import com.torneno.uidesigner.AbstractActionRequest;
import com.torneno.uidesigner.ActionBasedActionResponse;
import com.torneno.uidesigner.ActionResponse;
import com.torneno.uidesigner.Environment;
import com.torneno.uidesigner.FormActionResponse;
import com.torneno.uidesigner.LegacyFormValidationActionResponse;
import com.torneno.uidesigner.ProcessStartedActionResponse;
import com.torneno.uidesigner.SimpleSailFormValidationActionResponse;
import com.torneno.uidesigner.TaskFormUiSource;
import com.torneno.uidesigner.conf.LinkHelper;
import com.google.common.base.Optional;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.ws.rs.core.Response;
import javax.xml.namespace.QName;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles the response to a submission.
 * If validation fails, we send back a 400 and a simple JSON payload
 * in the response body containing the translated error messages for
 * the invalid component and its corresponding parameter id.
 *
 * Otherwise the proper response based on the response type of the form
 * as well as the type of the {@link ActionResponse} will be returned,
 * such as the next form or a UI config holding a {@link Link}.
 */
public class WebSubmissionRequest extends AbstractActionRequest<Response> {

  private static final Logger LOG = Logger.getLogger(WebSubmissionRequest.class);

  /**
   * Its call produces the ActionResponse; it also supplies the environment used for format and
   * UI-source checks.
   */
  private final AbstractActionRequest<? extends ActionResponse> submissionRequest;
  /**
   * Chooses between legacy plain-OK output and UiConfig output, and is passed on to the next form
   * request.
   */
  private final WebFormRequest.FormResponseType forceResponseType;
  private final Locale locale;
  private final WebRequestFactory webRequestFactory;
  private final ProcessExecutionService pes;
  /**
   * Supplies the single link placed in the fallback UiConfig, chosen by the optional cause.
   */
  private final NextLinkFactory noActivityChainFallbackLinkFactory;
  private final TypeService ts;
  /**
   * Starts as an empty feature set until features() replaces it; the value is forwarded to the
   * next WebFormRequest.
   */
  private Features clientFeatures = Features.parse(Features.builder().build()); //default to 'no features'

  public WebSubmissionRequest(AbstractActionRequest<? extends ActionResponse> submissionRequest, NextLinkFactory noActivityChainFallbackLinkFactory,
                              WebFormRequest.FormResponseType forceResponseType, WebRequestFactory webRequestFactory, Locale locale, ProcessExecutionService pes,
                              TypeService ts) {
    this.submissionRequest = submissionRequest;
    this.noActivityChainFallbackLinkFactory = noActivityChainFallbackLinkFactory;
    this.forceResponseType = forceResponseType;
    this.locale = locale;
    this.webRequestFactory = webRequestFactory;
    this.pes = pes;
    this.ts = ts;
  }

  public WebSubmissionRequest features(Features clientFeatures) {
    this.clientFeatures = clientFeatures;
    return this;
  }

  protected Response call0() throws Exception {

    // A null response means no further activity follows.
    final ActionResponse actionResponse = submissionRequest.call();

    if (actionResponse == null) {
      return handleNoActivityChain(Response.Status.OK);
    } else if (actionResponse instanceof ActionBasedActionResponse) {
      ActionBasedActionResponse abar = (ActionBasedActionResponse) actionResponse;
      // The cause may be null; fromNullable turns that into an absent Optional.
      return handleNoActivityChain(Response.Status.OK, Optional.fromNullable(abar.getCause()));
    } else if (actionResponse instanceof ProcessStartedActionResponse) {
      // The task id is null here, so only the process id is attached to the UI config.
      return handleNoActivityChain(Response.Status.OK, null, ((ProcessStartedActionResponse) actionResponse).getProcessId());
    } else if (actionResponse instanceof LegacyFormValidationActionResponse) {
      LegacyFormValidationActionResponse validationResponse = (LegacyFormValidationActionResponse) actionResponse;
      Map<String, List<String>> validationMessages = validationResponse.getValidationMessages();
      // Each invalid parameter adds one JSON error object on its own line, so the body is
      // newline-separated objects, not a JSON array. For example, two failing parameters give two
      // lines, each with its parameterId and its messages encoded as a JSON array string.
      StringBuilder sb = new StringBuilder();
      for (String parameterId : validationMessages.keySet()) {
        String errorMessage = new JSONArray(validationMessages.get(parameterId)).toString();
        WebApiErrorBuilder builder = new WebApiErrorBuilder(ErrorCode.FORMS_COMPONENT_FAILED_VALIDATION,
            locale, errorMessage);
        JSONObject error = new JSONObject(builder.build());
        error.put("parameterId", parameterId);
        LOG.error("The parameter with id " + parameterId + " could not be set because it failed validation: " + validationMessages.get(parameterId));
        sb.append(error.toString() + "\n");
      }
      return Response.status(Response.Status.BAD_REQUEST).entity(sb.toString()).build();
    } else if (actionResponse instanceof SimpleSailFormValidationActionResponse) {
      SimpleSailFormValidationActionResponse validationResponse =
              (SimpleSailFormValidationActionResponse) actionResponse;
      WebApiErrorBuilder builder = new WebApiErrorBuilder(ErrorCode.FORMS_COMPONENT_FAILED_VALIDATION, locale,
              validationResponse.getValidationMessage());
      // Carries a single message with no parameterId.
      return Response.status(Response.Status.BAD_REQUEST).entity(builder.build()).build();
    } else if (actionResponse instanceof FormActionResponse) {
      return processFormActionResponse((FormActionResponse)actionResponse);
    } else {
      // Any other response type gets an empty 200.
      return Response.ok().build();
    }
  }

  private Response processFormActionResponse(FormActionResponse formActionResponse) throws Exception {

    Long processId = null;
    // A process id exists only for task-form UI sources; otherwise it stays null and no process-id
    // attribute is added.
    if (formActionResponse.getUiSource() instanceof TaskFormUiSource) {
      processId = ((TaskFormUiSource) formActionResponse.getUiSource()).getProcessId();
    }

    // A successful submit ends here with 201 and the fallback UI config.
    if (formActionResponse.isSuccessfulSubmit()) {
      return handleNoActivityChain(Response.Status.CREATED, null, processId);
    } else {
      AbstractActionRequest<FormActionResponse> nextReq = memoize(submissionRequest, formActionResponse);
      // A forced start-form type is mapped to the task-form type for the follow-up request; every
      // other type passes through unchanged.
      WebFormRequest.FormResponseType effectiveResponseType =
          forceResponseType == WebFormRequest.FormResponseType.SAIL_UI_START_FORM ? WebFormRequest.FormResponseType.SAIL_UI_TASK_FORM : forceResponseType;
      WebFormRequest webFormRequest = webRequestFactory.getWebFormRequest(processId, nextReq, effectiveResponseType).features(clientFeatures);
      Response response = webFormRequest.call();
      Form form = formActionResponse.getForm();
      if (response == null) {
        //Response is null if no next activities are found
        //from the task chain.
        Long taskId = form == null ? null : form.getTaskId();
        // The task id comes from the submitted form, so the fallback UiConfig becomes a FormUi
        // tied to that task.
        return handleNoActivityChain(Response.Status.CREATED, taskId, processId);
      } else {
        Object entity = response.getEntity();
        if (entity instanceof LegacyDesignerForm) {
          FormFormats format = submissionRequest.getEnvironment().getFormat();
          // With a legacy designer form, a mobile-enabled environment format and a form that is
          // not mobile-enabled, an empty 200 is sent instead of the form.
          if (format.isMobileEnabled() && !form.isMobileEnabled()) {
            return Response.ok().build();
          }
        }
        // The UI sources are compared by reference, and this branch also requires a non-null
        // entity and a 2xx status.
        if (formActionResponse.getUiSource() != submissionRequest.getEnvironment().getUiSource() && entity != null && Response.Status.fromStatusCode(response.getStatus()).getFamily() == Response.Status.Family.SUCCESSFUL) {
          // The next form comes from a different UI source: auto-accept its task and return it as created.
          acceptTask(form);
          return Response.status(Response.Status.CREATED).entity(entity).build();
        }
        // Otherwise the next-form response is returned unchanged.
        return response;
      }
    }
  }

  public Response handleNoActivityChain(Response.Status status) {
    return handleNoActivityChain(status, Optional.<SaveRequestEvent.Action>absent(), null, null);
  }

  protected Response handleNoActivityChain(Response.Status status, Optional<SaveRequestEvent.Action> optionalCause) {
    return handleNoActivityChain(status, optionalCause, null, null);
  }

  protected Response handleNoActivityChain(Response.Status status, Long taskId, Long processId) {
    return handleNoActivityChain(status, Optional.<SaveRequestEvent.Action>absent(), taskId, processId);
  }


  protected Response handleNoActivityChain(Response.Status status, Optional<SaveRequestEvent.Action> optionalCause, Long taskId, Long processId) {
       // Legacy response types ignore the requested status, so even CREATED becomes a 200 with no
       // body.
       if (forceResponseType == WebFormRequest.FormResponseType.LEGACY_FORMS_DESIGNER || forceResponseType == WebFormRequest.FormResponseType.LEGACY_SAIL_FORM) {
           //Legacy forms get a plain "OK" with no data.
        return Response.ok().build();
    } else {
           TypedValue uiConfigTv = toUiConfigFromAction(optionalCause, taskId, processId);
           return Response.status(status).entity(uiConfigTv).build();
    }
  }

  /**
   * With a task id the config is a FormUi whose id is set both as a field and as a foreign
   * attribute, for example taskId 42 giving taskId="42". The links list always holds exactly one
   * link, and the ui is an empty FormLayout.
   */
  private TypedValue toUiConfigFromAction(Optional<SaveRequestEvent.Action> optionalCause, Long optionalTaskId,
      Long processId) {
    UiConfig uiConfig;
    if (optionalTaskId != null) {
      final FormUi form = new FormUi(ts);
      form.setTaskId(optionalTaskId);
      // The task id is also exposed as a foreign attribute.
      form.getForeignAttributes().put(new QName("taskId"), Long.toString(optionalTaskId));
      uiConfig = form;
    } else {
      uiConfig = new UiConfig(ts);
    }
    if (processId != null) {
      uiConfig.getForeignAttributes().put(WebFormRequest.QNAME_PROCESS_ID, Long.toString(processId));
    }
    LinkLike linkLike = noActivityChainFallbackLinkFactory.get(optionalCause);
    Link link = new Link(ts);
    LinkHelper.copy(linkLike, link);
    uiConfig.setLinks(Collections.singletonList(link));
    uiConfig.setUi(new FormLayout(ts));
    return uiConfig.toTypedValue();
  }

  private void acceptTask(Form form)
      throws InvalidActivityException, PrivilegeException, InvalidStateException {
    if (form == null || form.getTaskId() == null) {
      // No task to accept
      return;
    }
    Long taskId = form.getTaskId();
    // Quick task forms are not accepted. For other forms, any acceptance status other than success
    // throws InvalidStateException, which propagates out of call0.
    if (form.getType() != Form.FormType.QUICK_TASK_FORM) {
      int acceptStatus = pes.acceptTask(taskId);
      if (acceptStatus != ProcessExecutionService.TASK_ACCEPTANCE_SUCCESS) {
        throw new InvalidStateException("User can't see task with id " + taskId + " because he doesn't own it");
      }
    }
  }

  public Environment getEnvironment() {
    return submissionRequest.getEnvironment();
  }
}
