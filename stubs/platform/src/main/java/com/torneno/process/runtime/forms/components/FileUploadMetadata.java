// Stand-in for the platform's upload metadata: {"documentName": text, "target": folder id or uuid}.
package com.torneno.process.runtime.forms.components;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Value;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.TalsatraTypeLong;

public class FileUploadMetadata {
  private final String documentName;
  private final TypedValue target;

  private FileUploadMetadata(String documentName, TypedValue target) {
    this.documentName = documentName;
    this.target = target;
  }

  public static FileUploadMetadata fromValue(Value<ImmutableDictionary> value, ContentService cs) {
    Value<?> name = value.getValue().get("documentName");
    Object target = value.getValue().containsKey("target") ? value.getValue().get("target").getValue() : null;
    Long folderId = target instanceof Number ? Long.valueOf(((Number) target).longValue()) : target == null ? null : cs.getIdByUuid(target.toString());
    return new FileUploadMetadata(name == null ? null : (String) name.getValue(), new TypedValue(TalsatraTypeLong.INTEGER, folderId));
  }

  public String getDocumentName() {
    return documentName;
  }

  public TypedValue getTarget() {
    return target;
  }
}
