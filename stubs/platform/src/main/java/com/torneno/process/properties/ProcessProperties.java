// Stand-in for the platform's process properties (pp): a bean written out as a dictionary.
package com.torneno.process.properties;

import com.torneno.suiteapi.type.TypeService;
import com.torneno.type.refs.UserRef;

import java.sql.Timestamp;

public class ProcessProperties extends CdtProperties {
  public ProcessProperties(TypeService typeService) {
  }

  public void setPriority(Long priority) {
    put("priority", priority);
  }

  public void setInitiator(UserRef initiator) {
    put("initiator", initiator);
  }

  public void setStartTime(Timestamp startTime) {
    put("startTime", startTime);
  }

  public void setDeadline(Timestamp deadline) {
    put("deadline", deadline);
  }

  public void setExecId(Long execId) {
    put("execId", execId);
  }

  public void setStatus(Long status) {
    put("status", status);
  }

  public void setEndTime(Timestamp endTime) {
    put("endTime", endTime);
  }
}
