/*
 * Evaluates process start forms through the process design service, which must be an
 * ExtendedProcessDesignService. getStartForm runs a first evaluation and sets the offline
 * properties. reevaluateStartForm seeds the evaluation with the posted UI state and returns the
 * form while it stays open. A started process, whether it comes from a submitted form or from
 * startProcess, goes through submission, which wraps it in a WebSubmissionRequest whose next link
 * points to a site page. startProcess keeps the startedProcesses cache across calls, so repeated
 * posts with one cache key reuse one process id.
 */
package com.torneno.rest.shared.form;

import com.torneno.common.clientstate.ClientState;
import com.torneno.common.monitoring.SailXrayLoggingData;
import com.torneno.common.web.ThreadLocalRequest;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.navigation.url.UrlPathUtils;
import com.torneno.process.design.ExtendedProcessDesignService;
import com.torneno.process.engine.NoRequest;
import com.torneno.record.ui.OpaqueUrlBuilder;
import com.torneno.rest.shared.WebFormRequest;
import com.torneno.rest.shared.WebRequestFactory;
import com.torneno.rest.shared.WebSubmissionRequest;
import com.torneno.rest.shared.model.ConditionalTypedValueResponse;
import com.torneno.sail.FormFormats;
import com.torneno.suite.cfg.Features;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.common.exceptions.InvalidProcessModelException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.common.exceptions.TalsatraRuntimeException;
import com.torneno.suiteapi.process.ProcessDesignService;
import com.torneno.suiteapi.process.ProcessExecutionService;
import com.torneno.suiteapi.process.ProcessStartConfig;
import com.torneno.suiteapi.process.ProcessVariable;
import com.torneno.suiteapi.security.auth.TalsatraUserDetails;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.suiteapi.type.exceptions.InvalidTypeException;
import com.torneno.tempo.common.Constants;
import com.torneno.type.cdt.Link;
import com.torneno.type.cdt.UiConfig;
import com.torneno.uidesigner.AbstractActionRequest;
import com.torneno.uidesigner.ActionResponse;
import com.torneno.uidesigner.Environment;
import com.torneno.uidesigner.FormActionResponse;
import com.torneno.uidesigner.ProcessStartedActionResponse;
import com.torneno.uritemplates.UriTemplateMappings;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;

import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Shared REST logic for process start forms: shows a model's start form, reevaluates it from the
 * posted form (a submit starts the process) and starts a process from an opaque model id. Once a
 * process has started, the answer is a UI carrying its id and a link back to the site page the
 * client state names.
 */
public class StartFormRestDelegate {
  /**
   * Decodes the opaque model ids that startProcess receives.
   */
  private final OpaqueUrlBuilder opaqueUrlBuilder;
  private final ProcessExecutionService processExecutionService;
  /**
   * Processes started per signed-in user, opaque model id and client cache key, so that the user's
   * repeated post with the same key answers with the process already started.
   */
  private final Cache<String, Long> startedProcesses = CacheBuilder.newBuilder()
      .expireAfterWrite(10, TimeUnit.MINUTES).maximumSize(10000).build();

  public StartFormRestDelegate(OpaqueUrlBuilder opaqueUrlBuilder, ProcessExecutionService processExecutionService) {
    this.opaqueUrlBuilder = opaqueUrlBuilder;
    this.processExecutionService = processExecutionService;
  }

  /**
   * The form may be cached offline when the model's action is offline enabled.
   */
  public ConditionalTypedValueResponse getStartForm(ProcessDesignService pds, HttpHeaders httpHeaders,
                                                    Features clientFeatures, ClientState clientState,
                                                    SailXrayLoggingData sailXrayLoggingData, Long processModelId,
                                                    String reevaluationUri, boolean xrayCapable)
      throws PrivilegeException, InvalidProcessModelException, InvalidTypeException, ObjectNotFoundException,
      ScriptException {
    // Any other ProcessDesignService implementation makes this cast throw a ClassCastException.
    ExtendedProcessDesignService epds = (ExtendedProcessDesignService) pds;
    // A null UiConfig means no posted state, so this is the form's first evaluation.
    ActionResponse form = epds.evaluateStartForm(processModelId, reevaluationUri, clientState, null);
    // The offline check takes an array of ids; with one id passed in, element 0 is this model's
    // flag.
    boolean offlineEnabled = epds.checkActionsOfflineEnabled(new Long[] {processModelId})[0];
    // The evaluation must return a form here. The offline key is the model id as text, so 42
    // becomes "42".
    return ConditionalTypedValueResponse.from(Response.ok(((FormActionResponse) form).getForm().getUi()).build())
        .setOfflineProperties(String.valueOf(processModelId), offlineEnabled);
  }

  /**
   * Answers with the reevaluated form, or, when the posted form was submitted, with the started
   * process. Later reevaluations post to the same URL as this request.
   */
  public Response reevaluateStartForm(ProcessDesignService pds, TypeService ts, HttpHeaders httpHeaders,
                                      Features clientFeatures, ClientState clientState,
                                      SailXrayLoggingData sailXrayLoggingData, String siteUrlStub,
                                      String groupUrlStub, String pageUrlStub, Long processModelId,
                                      TypedValue evalRequest, boolean xrayCapable) throws Exception {
    HttpServletRequest request = ThreadLocalRequest.get();
    String reevaluationUri = request == null ? null : request.getRequestURL().toString();
    ActionResponse response = ((ExtendedProcessDesignService) pds).evaluateStartForm(processModelId, reevaluationUri,
        clientState, new UiConfig(evalRequest, ts));
    // A form response is answered with its UI. Any other response, such as a started process, goes
    // through submission and is rendered at once by call().
    if (response instanceof FormActionResponse) {
      return Response.ok(((FormActionResponse) response).getForm().getUi()).build();
    }
    return submission(response, ts, clientFeatures, clientState, siteUrlStub, groupUrlStub, pageUrlStub).call();
  }

  /**
   * Starts the process with its model's default values. Any failure, including an id that does
   * not decode, is a start process link error.
   */
  public ConditionalTypedValueResponse startProcess(ProcessDesignService pds, TypeService ts, HttpHeaders httpHeaders,
                                                    Features clientFeatures, ClientState clientState,
                                                    String processModelOpaqueId, String cacheKey,
                                                    boolean xrayCapable) {
    try {
      // An id that does not decode throws here and ends in the catch below.
      Long processModelId = opaqueUrlBuilder.makeProcessModelIdTransparent(processModelOpaqueId);
      // The start is deferred in a Callable so that, when a cache key is given, it runs only on a
      // cache miss.
      Callable<Long> start = () -> ((NoRequest) ((ExtendedProcessDesignService) pds).initiateProcessWithFullResult(
          processModelId, new ProcessStartConfig(new ProcessVariable[0]), true)).getTopLevelProcessId();
      // The current principal must be a TalsatraUserDetails; a missing authentication or another
      // principal type also ends in the catch below.
      String username = ((TalsatraUserDetails) SecurityContextHolder.getContext().getAuthentication().getPrincipal()).getUsername();
      // Without a cache key, each call starts a new process. With one, the key joins user, opaque
      // id and cache key, for example "u1/abc/k7". A second post under that key within ten minutes
      // of the first start returns the same process id, unless the 10000-entry limit has evicted
      // the entry. Guava wraps a start failure in an ExecutionException, which the catch also
      // handles.
      Long processId = cacheKey == null ? start.call()
          : startedProcesses.get(username + "/" + processModelOpaqueId + "/" + cacheKey, start);
      // Here the site, group and page stubs come from the client state, not from the request path
      // as in reevaluateStartForm.
      return ConditionalTypedValueResponse.from(submission(new ProcessStartedActionResponse(processId), ts,
          clientFeatures, clientState,
          clientState.getClientStateField(ClientState.StateField.SITE_URL_STUB),
          clientState.getClientStateField(ClientState.StateField.SITE_GROUP_URL_STUB),
          clientState.getClientStateField(ClientState.StateField.SITE_PAGE_URL_STUB)).call());
    } catch (Exception e) {
      // Every failure, runtime ones included, is reported with the opaque id rather than the
      // decoded one.
      throw new TalsatraRuntimeException(e, ErrorCode.START_PROCESS_LINK_PROCESS_ERROR, processModelOpaqueId);
    }
  }

  private WebSubmissionRequest submission(ActionResponse response, TypeService ts, Features clientFeatures,
                                          ClientState clientState, String siteUrlStub, String groupUrlStub,
                                          String pageUrlStub) {
    // Wraps the response that was already computed in a request whose call0 simply returns it.
    // WebSubmissionRequest can then handle it like a live action request in the normal form
    // format.
    AbstractActionRequest<ActionResponse> submitted =
        new AbstractActionRequest<ActionResponse>(new Environment(FormFormats.NORMAL, response)) {
          @Override
          protected ActionResponse call0() {
            return response;
          }
        };
    // An empty concatenated path counts as no page: the label falls back to the site stub and the
    // link to the site URL.
    String pageUrlPath = UrlPathUtils.createConcatenatedPath(groupUrlStub, pageUrlStub);
    // The link lambda ignores its cause argument, so every action that ends the form gets the same
    // link.
    return new WebSubmissionRequest(submitted, cause -> {
      Link link = new Link(ts);
      link.setLabel(pageUrlPath.isEmpty() ? siteUrlStub : pageUrlPath);
      // When no page is given, the expanded URI must contain "/page/", or lastIndexOf returns -1
      // and substring throws. For example, an expansion ending in "/s1/page/" gives a link ending
      // in "/s1".
      String uri = UriTemplateMappings.get().getUriTemplateProvider()
          .getUriTemplate(Constants.UriTemplateKeys.SITE_INTERFACE_UI.getKey())
          .expand("urlStub", siteUrlStub, "pageUrlStub", pageUrlPath);
      // With no page, the link goes to the site's own URL.
      link.setUri(pageUrlPath.isEmpty() ? uri.substring(0, uri.lastIndexOf("/page/")) : uri);
      return link;
    }, WebFormRequest.FormResponseType.SAIL_UI_START_FORM, new WebRequestFactory(ts), clientState.getLocale(),
        processExecutionService, ts).features(clientFeatures);
  }
}
