// Stand-in for the platform's record view: name, URL stub and the relative href of the record's view.
package com.torneno.record.ui;

public interface DetailViewCfgFacade {
  String getName();

  String getUrlStub();

  String getHref();
}
