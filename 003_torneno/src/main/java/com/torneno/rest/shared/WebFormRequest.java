package com.torneno.rest.shared;

import com.torneno.process.runtime.forms.Form;
import com.torneno.process.runtime.forms.LegacyDesignerForm;
import com.torneno.suite.cfg.Features;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.type.cdt.FormUi;
import com.torneno.type.cdt.UiConfig;
import com.torneno.uidesigner.AbstractActionRequest;
import com.torneno.uidesigner.Environment;
import com.torneno.uidesigner.FormActionResponse;

import javax.ws.rs.core.Response;
import javax.xml.namespace.QName;

/**
 * Renders the form behind a FormActionResponse as an HTTP response, according to the response type:
 * a legacy designer form as a LegacyDesignerForm entity, a SAIL start form as a UiConfig and a task
 * form as a FormUi carrying its task id. The process id, when known, is a foreign attribute of the
 * UiConfig.
 */
public class WebFormRequest extends AbstractActionRequest<Response> {
  public static final QName QNAME_PROCESS_ID = new QName("processId");

  public enum FormResponseType {
    SAIL_UI_START_FORM, SAIL_UI_TASK_FORM, LEGACY_FORMS_DESIGNER, LEGACY_SAIL_FORM
  }

  private final Long processId;
  private final AbstractActionRequest<FormActionResponse> request;
  private final FormResponseType responseType;
  private final TypeService ts;
  private Features clientFeatures = Features.parse(Features.builder().build());

  WebFormRequest(Long processId, AbstractActionRequest<FormActionResponse> request, FormResponseType responseType, TypeService ts) {
    this.processId = processId;
    this.request = request;
    this.responseType = responseType;
    this.ts = ts;
  }

  public WebFormRequest features(Features clientFeatures) {
    this.clientFeatures = clientFeatures;
    return this;
  }

  /**
   * Returns null when no next activity exists, that is when the request yields no form.
   */
  @Override
  protected Response call0() throws Exception {
    FormActionResponse formActionResponse = request.call();
    Form form = formActionResponse == null ? null : formActionResponse.getForm();
    if (form == null) {
      return null;
    }
    if (responseType == FormResponseType.LEGACY_FORMS_DESIGNER) {
      return Response.ok(new LegacyDesignerForm(form)).build();
    }
    UiConfig uiConfig;
    if (responseType == FormResponseType.SAIL_UI_START_FORM || form.getTaskId() == null) {
      uiConfig = new UiConfig(ts);
    } else {
      FormUi formUi = new FormUi(ts);
      formUi.setTaskId(form.getTaskId());
      uiConfig = formUi;
    }
    if (processId != null) {
      uiConfig.getForeignAttributes().put(QNAME_PROCESS_ID, Long.toString(processId));
    }
    uiConfig.setUi(form.getUi());
    return Response.ok(uiConfig.toTypedValue()).build();
  }

  @Override
  public Environment getEnvironment() {
    return request.getEnvironment();
  }

  Features getClientFeatures() {
    return clientFeatures;
  }
}
