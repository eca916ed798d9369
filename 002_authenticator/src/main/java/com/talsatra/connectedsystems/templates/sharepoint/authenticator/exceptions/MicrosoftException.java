/*
 * Carries an error body returned by the remote service and turns it into a localized error whose
 * key is derived from the first error code.
 */
package com.talsatra.connectedsystems.templates.sharepoint.authenticator.exceptions;

import com.talsatra.bootstrap.error.ErrorTuple;
import com.talsatra.bootstrap.localization.Localizer;
import com.talsatra.connectedsystems.templateframework.sdk.IntegrationError;
import com.talsatra.connectedsystems.templates.shared.ErrorBuilder;
import com.talsatra.microsoft.ErrorCodeMapper;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MicrosoftException extends ClientCredentialsBaseException {

  private final String error;
  private final String errorDescription;
  private final List<Object> errorCodes;
  private static Logger logger = LoggerFactory.getLogger(MicrosoftException.class);

  public MicrosoftException(String error, String errorDescription, List<Object> errorCodes) {
    this.error = error;
    this.errorDescription = errorDescription;
    this.errorCodes = errorCodes;
  }

  /**
   * Recognises three body shapes in order. A flat body with error, error_description and
   * error_codes, such as {"error":"e","error_description":"d","error_codes":[12,34]}, gives codes
   * [12, 34]; Jackson's intValue turns any non-numeric entry into 0. A nested body with error.code
   * and error.message.value uses the message text as both error and description, and the code text
   * as the only code. Any other body is logged and kept whole as text for both fields, with no
   * codes.
   */
  public static MicrosoftException createError(JsonNode node) {
    String error;
    String description;
    List<Object> errorCodes = new ArrayList<>();

    JsonNode errorNode = node.at("/error");
    JsonNode descriptionNode = node.at("/error_description");
    JsonNode errorCodesNode = node.at("/error_codes");
    if (!errorNode.isMissingNode() && !errorCodesNode.isMissingNode() && !descriptionNode.isMissingNode()) {
      error = errorNode.textValue();
      description = descriptionNode.textValue();
      errorCodesNode.forEach(n -> errorCodes.add(n.intValue()));
    } else if (!node.at("/error/message/value").isMissingNode() && !node.at("/error/code").isMissingNode()) {
      error = node.at("/error/message/value").textValue();
      description = error;
      errorCodes.add(node.at("/error/code").textValue());
    } else {
      error = node.toString();
      description = node.toString();
      logger.error("Unknown Microsoft Response Error Format: " + node.toString());
    }
    return new MicrosoftException(error, description, errorCodes);
  }

  public String getError() {
    return error;
  }

  public String getErrorDescription() {
    return errorDescription;
  }

  public List<Object> getErrorCodes() {
    return errorCodes;
  }

  @Override
  public ErrorTuple<IntegrationError> getIntegrationError(Localizer executionLocalizer, Localizer designerLocalizer) {
    // Codes [12, 34] become the message parameter "12, 34"; the description becomes the detail
    // parameter.
    String codeListAsString = getErrorCodes().stream().map(String::valueOf).collect(Collectors.joining(", "));
    ErrorTuple.ErrorParameters errorParameters = new ErrorTuple.ErrorParameters()
      .messageParameters(new Object[]{codeListAsString})
      .detailParameters(new Object[]{getErrorDescription()});

    // The key comes from the first code alone; the mapper also receives the base key
    // error.microsoft.
    String errorKey = new ErrorCodeMapper().mapErrorCode(getErrorCode(), "error.microsoft");

    return new ErrorTuple<>(errorKey, ErrorBuilder.getInstance(), executionLocalizer, designerLocalizer, errorParameters);
  }

  /**
   * Stringifies only the first code, or returns null when there are none, as in the
   * unrecognised-body case.
   */
  private String getErrorCode() {
    String code = null;
    if (errorCodes != null && !errorCodes.isEmpty()) {
      code = String.valueOf(errorCodes.get(0));
    }
    return code;
  }
}
