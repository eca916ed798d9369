package com.torneno.rest.shared;

import com.torneno.common.clientstate.ClientState;
import com.torneno.common.monitoring.SailXrayLoggingData;
import com.torneno.common.web.ThreadLocalRequest;
import com.torneno.sail.FormFormats;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.cdt.UiConfig;
import com.torneno.uicontainer.UiContainer;
import com.torneno.uicontainer.service.ReportData;
import com.torneno.uicontainer.service.UiContainerService;
import com.torneno.uicontainer.service.UiContainerUiBuilder;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.HttpHeaders;

/**
 * Shared REST logic for UI containers (reports): evaluates the container addressed by its url stub
 * with the request's UI builder and the caller's client state. Unless the caller gives one, the
 * reevaluation URI is the request's own URL, since a POST there reevaluates the UI.
 */
public class UiContainerRestDelegate {
  private final UiContainerService uiContainerService;

  public UiContainerRestDelegate(UiContainerService uiContainerService) {
    this.uiContainerService = uiContainerService;
  }

  /**
   * A first evaluation in the normal form, whatever the Accept parameters ask for.
   */
  public TypedValue getUiNormal(UiContainerUiBuilder builder, HttpHeaders headers, ClientState clientState,
                                SailXrayLoggingData sailXrayLoggingData, String uiContainerUrlStub) throws Exception {
    UiContainer uiContainer = uiContainerService.getByUrlStub(uiContainerUrlStub);
    return builder.getUi(uiContainer, FormFormats.NORMAL, clientState, requestUri(), null);
  }

  public ReportData getDataForReportLink(UiContainerUiBuilder builder, HttpHeaders headers, ClientState clientState,
                                         SailXrayLoggingData sailXrayLoggingData, String reportUrlStub,
                                         String reevaluationUri) throws Exception {
    UiContainer uiContainer = uiContainerService.getByUrlStub(reportUrlStub);
    TypedValue ui = builder.getUi(uiContainer, getFormFormats(headers), clientState, reevaluationUri, null);
    return new ReportData(ui, uiContainer.isTaskReport());
  }

  /**
   * The posted UI state seeds the evaluation.
   */
  public TypedValue reevaluate(UiContainerUiBuilder builder, TypeService typeService, HttpHeaders headers,
                               ClientState clientState, SailXrayLoggingData sailXrayLoggingData,
                               String uiContainerUrlStub, TypedValue updates) throws Exception {
    UiContainer uiContainer = uiContainerService.getByUrlStub(uiContainerUrlStub);
    return builder.getUi(uiContainer, getFormFormats(headers), clientState, requestUri(),
        new UiConfig(updates, typeService));
  }

  private static FormFormats getFormFormats(HttpHeaders headers) {
    return FormFormats.from(TypedValueMessageBodyReader.getMimeParams(headers), FormFormats.NORMAL);
  }

  private static String requestUri() {
    HttpServletRequest request = ThreadLocalRequest.get();
    return request == null ? null : request.getRequestURL().toString();
  }
}
