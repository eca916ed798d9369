/*
 * Forwards expression-editor requests to an RpaExpressionEditorUiBuilder. evaluateEditor unpacks
 * initialExpression, variableBindings and locationContext from the request's parameter dictionary
 * and asks the builder for the initial UI. reevaluateEditor passes an existing UI config straight
 * to the builder's reevaluation. Both choose the form format from the request headers' media-type
 * parameters, pairing it with FormFormats.NORMAL, and both pass the client state through; the
 * builder produces the TypedValue result.
 */
package com.torneno.rest.shared;

import com.torneno.common.clientstate.ClientState;
import com.torneno.common.monitoring.SailXrayLoggingData;
import com.torneno.core.data.Dictionary;
import com.torneno.rpaeditor.RpaExpressionEditorUiBuilder;
import com.torneno.sail.FormFormats;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.cdt.Link;
import com.torneno.type.cdt.UiConfigLike;

import javax.ws.rs.core.HttpHeaders;

/**
 * Gateway class that takes the initial request/reevaluation requests
 * and passes their values to the builder.
 */
public class ExpressionEditorContainerRestDelegate {

    /**
     * Casts each parameter to the type the builder expects; a value of the wrong type at one of
     * these keys fails with ClassCastException before the builder is called.
     */
    public TypedValue evaluateEditor(RpaExpressionEditorUiBuilder builder, TypeService ts, HttpHeaders headers, ClientState clientState,
                                                         SailXrayLoggingData sailXrayLoggingData,
                                                         Dictionary parameters) {
        String initialExpression = (String) parameters.getAtKey("initialExpression");
        Dictionary variableBindings = (Dictionary) parameters.getAtKey("variableBindings");
        Dictionary locationContext = (Dictionary) parameters.getAtKey("locationContext");

        return builder
                .buildInitialUi(
                        FormFormats.from(TypedValueMessageBodyReader.getMimeParams(headers), FormFormats.NORMAL),
                        clientState,
                        initialExpression,
                        variableBindings,
                        locationContext
                );
    }

    /**
     * Unlike evaluateEditor, it reads no parameters and hands the reevaluation UI config to the
     * builder as is.
     */
    public TypedValue reevaluateEditor(RpaExpressionEditorUiBuilder builder, TypeService ts, HttpHeaders headers, ClientState clientState,
                                       SailXrayLoggingData sailXrayLoggingData,
                                       UiConfigLike<Link> reevalUiConfig) {
        return builder.buildReevalUi(
                FormFormats.from(TypedValueMessageBodyReader.getMimeParams(headers), FormFormats.NORMAL),
                clientState,
                reevalUiConfig
        );
    }


}
