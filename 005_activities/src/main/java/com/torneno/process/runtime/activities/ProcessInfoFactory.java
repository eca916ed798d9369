/*
 * Turns a flat map of process details into a ProcessInfo value holding three typed parts: process
 * properties, process model properties and process variables. create builds a ProcessProperties
 * and a ProcessModelProperties from the same details map and wraps each as a VARIANT. It passes
 * the variables map through unchanged as a DICTIONARY. Every property is read through one lookup
 * that prefixes the name with "pp." or "pm." and unwraps the stored TypedValue, so any key that is
 * absent becomes null.
 */
package com.torneno.process.runtime.activities;

import com.torneno.process.properties.ProcessModelProperties;
import com.torneno.process.properties.ProcessProperties;
import com.torneno.security.user.User;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.TalsatraTypeLong;
import com.torneno.type.cdt.ProcessInfo;
import com.torneno.type.refs.UserRef;

import java.sql.Timestamp;
import java.util.Map;

import static com.torneno.core.Constants.BOOLEAN_TRUE;

public class ProcessInfoFactory {
  /**
   * Shared by every properties object and by the ProcessInfo built here, all of which take it in
   * their constructors.
   */
  private TypeService typeService;

  public ProcessInfoFactory(TypeService typeService) {
    this.typeService = typeService;
  }

  /**
   * The details map is expected to hold TypedValue keys and TypedValue values, as
   * ProcessInfoRetriever builds it; processVariables is stored as given without being checked or
   * copied here.
   */
  public ProcessInfo create(Map processDetails, Map processVariables){
    ProcessInfo processInfo = new ProcessInfo(typeService);
    processInfo.setPp(new TypedValue(TalsatraTypeLong.VARIANT, getProcessProperties(processDetails).toTypedValue()));
    processInfo.setPm(new TypedValue(TalsatraTypeLong.VARIANT, getProcessModelProperties(processDetails).toTypedValue()));
    processInfo.setPv(new TypedValue(TalsatraTypeLong.DICTIONARY, processVariables));

    return processInfo;
  }

  /**
   * Each value is cast to the Java type its setter takes, so a missing key gives null but a value
   * of another type throws ClassCastException. For example, "pp.id" must unwrap to a Long, not an
   * Integer.
   */
  private ProcessProperties getProcessProperties(Map processDetails) {
    ProcessProperties processProperties = new ProcessProperties(typeService);
    Long id = (Long) getPpFromProcessDetails("id", processDetails);
    processProperties.setId(id);
    String name = (String) getPpFromProcessDetails("name", processDetails);
    processProperties.setName(name);
    Long priority = (Long) getPpFromProcessDetails("priority", processDetails);
    processProperties.setPriority(priority);
    String initiatorUserName = (String) getPpFromProcessDetails("initiator", processDetails);
    // A User is built even when the initiator is missing, for example when only "pp.id" is
    // present, so setInitiator then receives a User made from a null name.
    UserRef initiator = new User(initiatorUserName);
    processProperties.setInitiator(initiator);
    Timestamp startTime = (Timestamp) getPpFromProcessDetails("startTime", processDetails);
    processProperties.setStartTime(startTime);
    Timestamp deadline = (Timestamp) getPpFromProcessDetails("deadline", processDetails);
    processProperties.setDeadline(deadline);
    String timeZone = (String) getPpFromProcessDetails("timeZone", processDetails);
    processProperties.setTimeZone(timeZone);
    // Never null: the flag is true only when the stored value equals BOOLEAN_TRUE, and it is false
    // when the key is missing or holds anything else.
    Boolean starred = BOOLEAN_TRUE.equals(getPpFromProcessDetails("starred", processDetails));
    processProperties.setStarred(starred);
    Long parentId = (Long) getPpFromProcessDetails("parentId", processDetails);
    processProperties.setParentId(parentId);
    String parentName = (String) getPpFromProcessDetails("parentName",processDetails);
    processProperties.setParentName(parentName);
    Long execId = (Long) getPpFromProcessDetails("execId", processDetails);
    processProperties.setExecId(execId);
    Long status = (Long) getPpFromProcessDetails("status", processDetails);
    processProperties.setStatus(status);
    Timestamp endTime = (Timestamp) getPpFromProcessDetails("endTime", processDetails);
    processProperties.setEndTime(endTime);
    return processProperties;
  }

  /**
   * Reads the "pm." keys with the same casting and null rules as the process properties. The
   * creator is wrapped in a User in the same way, and starred is reduced to true or false in the
   * same way.
   */
  private ProcessModelProperties getProcessModelProperties(Map processDetails) {
    ProcessModelProperties processModelProperties = new ProcessModelProperties(typeService);

    Long id = (Long) getPmFromProcessDetails("id", processDetails);
    processModelProperties.setId(id);
    String uuid = (String) getPmFromProcessDetails("uuid", processDetails);
    processModelProperties.setUuid(uuid);
    String name = (String) getPmFromProcessDetails("name", processDetails);
    processModelProperties.setName(name);
    String description = (String) getPmFromProcessDetails("description", processDetails);
    processModelProperties.setDescription(description);
    String version = (String) getPmFromProcessDetails("version", processDetails);
    processModelProperties.setVersion(version);
    String creatorUserName = (String) getPmFromProcessDetails("creator", processDetails);
    UserRef creator = new User(creatorUserName);
    processModelProperties.setCreator(creator);
    String timeZone = (String) getPmFromProcessDetails("timeZone", processDetails);
    processModelProperties.setTimeZone(timeZone);
    Boolean starred = BOOLEAN_TRUE.equals(getPmFromProcessDetails("starred", processDetails));
    processModelProperties.setStarred(starred);
    Long parentId = (Long) getPmFromProcessDetails("parentId", processDetails);
    processModelProperties.setParentId(parentId);
    String parentName = (String) getPmFromProcessDetails("parentName", processDetails);
    processModelProperties.setParentName(parentName);

    return processModelProperties;
  }

  private Object getPpFromProcessDetails(String property, Map processDetails) {
    return getPropertyFromProcessDetails("pp." + property, processDetails);
  }

  private Object getPmFromProcessDetails(String property, Map processDetails) {
    return getPropertyFromProcessDetails("pm." + property, processDetails);
  }

  /**
   * The key is a freshly built STRING TypedValue, so a hit depends on how TypedValue compares map
   * keys; a map value that is not a TypedValue makes the cast throw.
   */
  private Object getPropertyFromProcessDetails(String property, Map processDetails) {
    TypedValue propertyTypedValue = (TypedValue) processDetails.get(new TypedValue(TalsatraTypeLong.STRING, property));
    return propertyTypedValue != null ? propertyTypedValue.getValue() : null;
  }
}
