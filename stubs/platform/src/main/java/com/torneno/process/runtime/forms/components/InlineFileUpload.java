// Stand-in for the platform's inline upload checks and move: an upload (a temporary document) goes to a folder
// of the data file.
package com.torneno.process.runtime.forms.components;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.torneno.object.exceptions.TalsatraObjectActionException;
import com.torneno.platform.ContentStore;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.ValidationItem;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.type.TypedValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

public class InlineFileUpload {
  public static List<ValidationItem> validate0(ServiceContext sc, TypedValue target, Object unused, ContentService cs, Long documentId) {
    List<ValidationItem> validations = new ArrayList<>();
    ObjectNode document = ContentStore.find("documents", "id", documentId);
    if (document == null || !document.path("temporary").asBoolean()) {
      validations.add(new ValidationItem(ErrorCode.INLINE_FILE_UPLOAD_INVALID_DOCUMENT));
    }
    if (target == null || ContentStore.find("folders", "id", target.getValue()) == null) {
      validations.add(new ValidationItem(ErrorCode.INLINE_FILE_UPLOAD_INVALID_TARGET));
    }
    return validations;
  }

  public static List<String> toMessages(List<ValidationItem> validations, Locale locale) {
    return validations.stream().map(v -> v.getValidationCode().toString()).collect(Collectors.toList());
  }

  public static void moveFilesToPermanentTarget(Map<Integer, FileUploadMetadata> uploadsInfo, UploadedDocumentMoverImpl mover,
      Consumer<Integer> fileSizeLogger) throws TalsatraObjectActionException {
    for (Map.Entry<Integer, FileUploadMetadata> upload : uploadsInfo.entrySet()) {
      fileSizeLogger.accept(mover.move(upload.getKey().longValue(), (Long) upload.getValue().getTarget().getValue()));
    }
  }

  public static class UploadedDocumentMoverImpl {
    public UploadedDocumentMoverImpl(ContentService cs, ServiceContext sc) {
    }

    int move(Long documentId, Long folderId) throws TalsatraObjectActionException {
      ObjectNode document = ContentStore.find("documents", "id", documentId);
      if (document == null) {
        throw new TalsatraObjectActionException(ErrorCode.INLINE_FILE_UPLOAD_INVALID_DOCUMENT, "No document " + documentId);
      }
      document.put("folderId", folderId).remove("temporary");
      return ContentStore.content(document, -1).length;
    }
  }
}
