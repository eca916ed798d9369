// Stand-in for the platform's type service: handed to the type-aware helpers; the system types are the registry's.
package com.torneno.suiteapi.type;

import com.torneno.platform.TypeRegistry;
import com.torneno.type.ExtendedDataTypeProvider;

public interface TypeService extends ExtendedDataTypeProvider {
  default Datatype[] getSystemTypes() {
    return TypeRegistry.all();
  }
}
