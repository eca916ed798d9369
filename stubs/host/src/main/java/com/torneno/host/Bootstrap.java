// The host's part: the bootstrap service with its collaborators, as the platform wires it; its links are the
// common Tempo feed links.
package com.torneno.host;

import com.torneno.abdera.AvatarLinkBuilderFactory;
import com.torneno.abdera.FeedComposer;
import com.torneno.abdera.LinkBuilderFactory;
import com.torneno.ag.Personalization;
import com.torneno.ag.util.UserPhotoFactory;
import com.torneno.common.RestAvatarUrlGenerator;
import com.torneno.common.config.LegacyServiceProvider;
import com.torneno.record.ui.OpaqueUrlBuilder;
import com.torneno.record.ui.TempoUriGenerator;
import com.torneno.rest.bootstrap.BootstrapRestService;
import com.torneno.sailapp.SailApplicationMappingService;
import com.torneno.sailapp.SailApplicationUiService;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.sites.backend.SiteReadService;
import com.torneno.suite.cfg.ConfigurationProvider;
import com.torneno.suite.cfg.CustomBrandingService;
import com.torneno.suite.cfg.TypefaceService;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.personalization.UserService;
import com.torneno.tempo.abdera.AbderaUserInfoHelperFactoryImpl;
import com.torneno.tempo.abdera.Engine;
import com.torneno.tempo.abdera.TempoFeedCommonLinkProviderImpl;
import com.torneno.tempo.urlrewrite.CustomLandingPagesFacade;
import com.torneno.tempo.util.ImageHelper;
import com.torneno.uritemplates.UriTemplateScanner;

final class Bootstrap {
  private Bootstrap() {
  }

  static BootstrapRestService service() {
    ServiceContextProvider contexts = new ServiceContextProvider() { };
    ConfigurationProvider configuration = new ConfigurationProvider() { };
    UserPhotoFactory photos = new UserPhotoFactory() { };
    AbderaUserInfoHelperFactoryImpl userInfos = new AbderaUserInfoHelperFactoryImpl(new UserService() { }, new ImageHelper(), photos,
        contexts, new RestAvatarUrlGenerator() { }, new OpaqueUrlBuilder());
    TempoFeedCommonLinkProviderImpl links = new TempoFeedCommonLinkProviderImpl(configuration, new LinkBuilderFactory() { },
        new AvatarLinkBuilderFactory() { }, userInfos, contexts, new LegacyServiceProvider() { }, new TempoUriGenerator() { },
        new Engine(), photos);
    return new BootstrapRestService(new FeedComposer() { }, (userAgent, features, locale) -> links.getLinks(userAgent, locale),
        new SiteReadService() { }, new CustomBrandingService() { }, contexts, new CustomLandingPagesFacade(), new UriTemplateScanner(),
        new Personalization(), ServiceLocator.getTypeService(ServiceLocator.getAdministratorServiceContext()), configuration,
        new SailApplicationUiService() { }, new SailApplicationMappingService() { }, new TypefaceService() { });
  }
}
