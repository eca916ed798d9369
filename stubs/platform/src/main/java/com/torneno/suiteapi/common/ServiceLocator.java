// Stand-in for the platform's service lookup: each name gives the in-memory stand-in, bound to the context's user.
package com.torneno.suiteapi.common;

import com.torneno.ag.Personalization;
import com.torneno.content.ExtendedContentService;
import com.torneno.process.engine.ProcessEngine;
import com.torneno.services.ServiceContext;
import com.torneno.services.ServiceContextFactory;
import com.torneno.suiteapi.collaboration.DocumentService;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.type.TypeService;

public final class ServiceLocator {
  private static final TypeService TYPE_SERVICE = new TypeService() { };
  private static final ContentService CONTENT_SERVICE = new ContentService() { };

  private ServiceLocator() {
  }

  public static Object getService(ServiceContext context, String serviceName) {
    switch (serviceName) {
      case "process-execution-service":
      case "extended-process-design-service":
      case "extended-process-execution-service":
        return new ProcessEngine(context.getName());
      case "group-service":
      case "personalization-extended-group-service":
      case "personalization-extended-user-service":
        return new Personalization();
      case "extended-content-service":
        return new ExtendedContentService() { };
      default:
        throw new IllegalArgumentException("No service named " + serviceName);
    }
  }

  public static ServiceContext getAdministratorServiceContext() {
    return ServiceContextFactory.getAdministratorServiceContext();
  }

  public static TypeService getTypeService(ServiceContext sc) {
    return TYPE_SERVICE;
  }

  public static DocumentService getDocumentService(ServiceContext sc) {
    return new DocumentService() { };
  }

  public static ContentService getContentService(ServiceContext sc) {
    return CONTENT_SERVICE;
  }
}
