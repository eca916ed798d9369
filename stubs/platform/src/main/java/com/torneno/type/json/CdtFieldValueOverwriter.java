// Stand-in for the platform's JSON field value hook: replaces a field's value while a value is written.
package com.torneno.type.json;

import com.torneno.suiteapi.type.Datatype;

public interface CdtFieldValueOverwriter {
  Object overwrite(Datatype dt, String fieldName, Object joValue);
}
