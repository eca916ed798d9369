// Stand-in for the platform's JSON conversion settings: the type provider, two flags and the field value hook.
package com.torneno.type.json;

import com.torneno.type.ExtendedDataTypeProvider;

public class JsonContext {
  private final ExtendedDataTypeProvider provider;
  private boolean talsatraNamespaceInSystemTypes;
  private boolean recordTypeInformation;
  private CdtFieldValueOverwriter fieldValueOverwriter;

  public JsonContext(ExtendedDataTypeProvider provider) {
    this.provider = provider;
  }

  public void includeTalsatraNamespaceInSystemTypes() {
    talsatraNamespaceInSystemTypes = true;
  }

  public void alwaysAddRecordTypeInformation() {
    recordTypeInformation = true;
  }

  public void setFieldValueOverwriter(CdtFieldValueOverwriter overwriter) {
    this.fieldValueOverwriter = overwriter;
  }
}
