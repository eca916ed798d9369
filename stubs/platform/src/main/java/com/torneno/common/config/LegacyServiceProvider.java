// Stand-in for the platform's provider of the legacy services.
package com.torneno.common.config;

import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.content.ContentService;

public interface LegacyServiceProvider {
  default ContentService getContentService() {
    return ServiceLocator.getContentService(ServiceLocator.getAdministratorServiceContext());
  }
}
