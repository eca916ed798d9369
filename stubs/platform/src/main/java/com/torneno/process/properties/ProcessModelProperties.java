// Stand-in for the platform's process model properties (pm): a bean written out as a dictionary.
package com.torneno.process.properties;

import com.torneno.suiteapi.type.TypeService;
import com.torneno.type.refs.UserRef;

public class ProcessModelProperties extends CdtProperties {
  public ProcessModelProperties(TypeService typeService) {
  }

  public void setUuid(String uuid) {
    put("uuid", uuid);
  }

  public void setDescription(String description) {
    put("description", description);
  }

  public void setVersion(String version) {
    put("version", version);
  }

  public void setCreator(UserRef creator) {
    put("creator", creator);
  }
}
