// Stand-in for the platform's type service: handed to the type-aware helpers.
package com.torneno.suiteapi.type;

import com.torneno.type.ExtendedDataTypeProvider;

public interface TypeService extends ExtendedDataTypeProvider {
}
