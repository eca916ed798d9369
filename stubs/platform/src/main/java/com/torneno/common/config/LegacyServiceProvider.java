// Stand-in for the platform's legacy service access: the content and application services.
package com.torneno.common.config;

import com.torneno.suiteapi.applications.ApplicationService;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.content.ContentService;

public interface LegacyServiceProvider {
  default ContentService getContentService() {
    return ServiceLocator.getContentService(ServiceLocator.getAdministratorServiceContext());
  }

  default ApplicationService getApplicationService() {
    return new ApplicationService() { };
  }
}
