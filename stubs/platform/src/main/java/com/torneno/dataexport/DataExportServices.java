// Stand-in for the platform's data export collaborators.
package com.torneno.dataexport;

import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.translation.persistence.TranslationLocaleService;

public class DataExportServices {
  public Object getRecordQueryCreator() {
    return null;
  }

  public Object getGenerateUserFilterExpression() {
    return null;
  }

  public ServiceContextProvider getServiceContextProvider() {
    return new ServiceContextProvider() { };
  }

  public TypeService getTypeService() {
    return ServiceLocator.getTypeService(getServiceContextProvider().get());
  }

  public TranslationLocaleService getTranslationLocaleService() {
    return new TranslationLocaleService() { };
  }
}
