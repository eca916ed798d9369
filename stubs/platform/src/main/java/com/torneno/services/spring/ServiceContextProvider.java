// Stand-in for the platform's service context provider: the context of the request's user.
package com.torneno.services.spring;

import com.torneno.platform.PlatformData;
import com.torneno.services.ServiceContext;
import com.torneno.services.ServiceContextFactory;

public interface ServiceContextProvider {
  default ServiceContext get() {
    return ServiceContextFactory.getServiceContext(PlatformData.currentUser());
  }
}
