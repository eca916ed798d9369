/*
 * Sends a push notification with a title, optional body and link to the users and group members
 * chosen as recipients. run first validates and trims the inputs, then looks up the group and user
 * services and the mobile and notification configurations, and hands them all to runInternal.
 * runInternal resolves the recipients to usernames up to a configured limit, fetches their app
 * tokens and sends one Firebase payload per valid token. The setters must be called before run,
 * because validation reads the fields they fill. Recipient counts, token counts, success and
 * failure are recorded as product metrics through the one recorder passed along.
 */
package com.torneno.process.runtime.activities;

import com.torneno.ag.ExtendedGroupService;
import com.torneno.ag.ExtendedUserService;
import com.torneno.ap2.pushnotifications.FirebasePayload;
import com.torneno.ap2.pushnotifications.FirebaseResponse;
import com.torneno.ap2.pushnotifications.FirebaseResponseHandler;
import com.torneno.ap2.pushnotifications.PushNotificationsLogger;
import com.torneno.ap2.service.NotificationConfiguration;
import com.torneno.common.AppToken;
import com.torneno.common.monitoring.ProductMetricsAggregatedDataCollector;
import com.torneno.common.monitoring.ProductMetricsRecorder;
import com.torneno.common.monitoring.PushNotificationAggregatedDataCollector;
import com.torneno.core.expr.reaction.ExposedAsReaction;
import com.torneno.process.engine.PushNotificationSender;
import com.torneno.suite.cfg.ConfigurationFactory;
import com.torneno.suite.cfg.MobileConfiguration;
import com.torneno.suiteapi.common.LocalObject;
import com.torneno.suiteapi.common.Name;
import com.torneno.suiteapi.common.ResultPage;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.common.exceptions.InvalidGroupException;
import com.torneno.suiteapi.common.exceptions.LocaleFormatter;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.personalization.UserOrGroupDataType;
import com.torneno.suiteapi.process.TypedVariableUtils;
import com.torneno.suiteapi.process.exceptions.SmartServiceException;
import com.torneno.suiteapi.process.framework.TalsatraSmartService;
import com.torneno.suiteapi.process.framework.Input;
import com.torneno.suiteapi.process.framework.Order;
import com.torneno.suiteapi.process.framework.Required;
import com.torneno.suiteapi.process.palette.AutomationSmartServicesCommunication;
import com.torneno.suiteapi.type.Type;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.uritemplates.PushNotificationUriTemplateUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;

import java.util.Arrays;
import java.util.Locale;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Logger;

@AutomationSmartServicesCommunication
@Order({"Recipients", "Title", "Body", "Link"})
public class SendPushNotificationSmartService extends TalsatraSmartService implements ExposedAsReaction {

  // These metric keys are public constants, while the failure metric key is written inline as a
  // literal wherever a failure is recorded.
  public static final String PUSH_NOTIFICATION_RECIPIENTS_GROUPS_METRIC_KEY = "sendPushNotification.recipients.includesGroup";
  public static final String PUSH_NOTIFICATION_RECIPIENTS_COUNT_METRIC_KEY = "sendPushNotification.recipients.count";
  public static final String PUSH_NOTIFICATION_TOKENS_COUNT_METRIC_KEY = "sendPushNotification.tokens.count";
  public static final String PUSH_NOTIFICATION_NODE_EXECUTION_SUCCESS_METRIC_KEY = "sendPushNotification.processModel.execution.success";
  public static final String PUSH_NOTIFICATION_RECIPIENT_COUNT_GREATER_THAN_LIMIT_METRIC_KEY = "sendPushNotification.recipientsCountGreaterThanLimit";
  private static final Logger LOG = Logger.getLogger(SendPushNotificationSmartService.class);
  // Holds a copy of the array passed to setRecipients, so later changes to the caller's array do
  // not reach it; runInternal decodes each entry into a user or a group.
  private LocalObject[] recipients;
  private String title;
  private String body;
  private TypedValue link;


  @Override
  public void run() throws SmartServiceException {
    // The same recorder is shared by validation and sending, so validation failures and send
    // metrics go to one collector.
    ProductMetricsRecorder recorder = ProductMetricsAggregatedDataCollector.getCollector();
    // Validation must come first: it throws before any service lookup when the title, link or
    // recipients are missing, and it trims the title and body that the payload later uses.
    performValidationsAndSanitizeInputs(recorder);

    // Both services are fetched with the administrator service context rather than a context for
    // the running user.
    ExtendedGroupService egs = (ExtendedGroupService) ServiceLocator.getService(ServiceLocator.getAdministratorServiceContext(),
        "personalization-extended-group-service");
    ExtendedUserService eus = (ExtendedUserService) ServiceLocator.getService(ServiceLocator.getAdministratorServiceContext(),
        "personalization-extended-user-service");
    PushNotificationSender pushNotificationSender = new PushNotificationSender();
    FirebaseResponseHandler firebaseResponseHandler = new FirebaseResponseHandler();
    MobileConfiguration adminConfiguration = ConfigurationFactory.getConfiguration(MobileConfiguration.class);
    NotificationConfiguration notificationConfiguration = ConfigurationFactory.getConfiguration(NotificationConfiguration.class);

    // Every collaborator is passed in as an argument, so runInternal can be called with
    // substitutes, as its @VisibleForTesting marks.
    runInternal(egs, eus, adminConfiguration, notificationConfiguration, pushNotificationSender, firebaseResponseHandler, recorder);
  }

  @VisibleForTesting
  public void runInternal(
      ExtendedGroupService groupService,
      ExtendedUserService userService,
      MobileConfiguration adminConfiguration,
      NotificationConfiguration notificationConfiguration,
      PushNotificationSender notificationSender,
      FirebaseResponseHandler responseHandler,
      ProductMetricsRecorder recorder) throws SmartServiceException {
    // When push is disabled, the method logs a warning and returns normally; nothing is sent and
    // no success or failure metric is recorded.
    if (!adminConfiguration.isPushEnabled()) {
      LOG.warn(ErrorCode.NOTIFICATIONS_DISABLED_IN_ADMIN_CONSOLE.getMessage(new LocaleFormatter(Locale.US)));
      return;
    }
    // Splits the recipients into plain usernames and group ids, which are consolidated together in
    // the next call.
    TypedVariableUtils.People usersAndGroups = TypedVariableUtils.decodePeopleObjects(recipients);
    String[] users = usersAndGroups.getUsers();
    Long[] groups = usersAndGroups.getGroups();
    ResultPage usernamesResultPage;
    int configuredLimit = notificationConfiguration.getMaxRecipients();
    try {
      usernamesResultPage = groupService.getConsolidatedUsernamesLimited(users, new String[0], groups, configuredLimit);
    } catch (PrivilegeException | InvalidGroupException e) {
      recorder.recordProductMetric("sendPushNotification.processModel.execution.failure");
      throw new IllegalArgumentException(e);
    }
    // The page's available-item count is taken as the total number of recipients and compared with
    // the same limit that was passed to the lookup.
    long totalNumberOfRecipients = usernamesResultPage.getAvailableItems();

    // Records the groups metric once whenever at least one group is named, however many groups
    // there are.
    if (groups.length > 0) {
      recorder.recordProductMetric(PUSH_NOTIFICATION_RECIPIENTS_GROUPS_METRIC_KEY);
    }
    recorder.recordProductMetricsDataWithCount(PUSH_NOTIFICATION_RECIPIENTS_COUNT_METRIC_KEY, totalNumberOfRecipients);

    // With a limit of 500, 600 recipients only logs a warning and sends nothing, with no exception
    // and no success metric, while exactly 500 recipients are still sent to.
    if (totalNumberOfRecipients > configuredLimit) {
      recorder.recordProductMetric(PUSH_NOTIFICATION_RECIPIENT_COUNT_GREATER_THAN_LIMIT_METRIC_KEY);
      LOG.warn(ErrorCode.NOTIFICATION_ERROR_TOO_MANY_RECIPIENTS.getMessage(new LocaleFormatter(Locale.US), totalNumberOfRecipients,
          configuredLimit, title));
    } else {
      // The page results are cast to usernames, and only these users' tokens are fetched.
      String[] usernamesToSendTo = (String[]) usernamesResultPage.getResults();
      AppToken[] appTokens;
      try {
        appTokens = userService.getAppTokensForUsers(usernamesToSendTo);
      } catch (PrivilegeException e) {
        throw new RuntimeException(e);
      }
      // A user may have several tokens or none, so this count can differ from the recipient count.
      recorder.recordProductMetricsDataWithCount(PUSH_NOTIFICATION_TOKENS_COUNT_METRIC_KEY, appTokens.length);
      // The URL is built once from the link and shared by every payload.
      String url = PushNotificationUriTemplateUtils.generateUrl(link, recorder);
      for (AppToken appToken : appTokens) {
        // Invalid tokens are never sent to; each one counts as an expired-token outcome and is
        // deregistered with its validation message.
        AppToken.ValidationResult validationResult = appToken.checkValidity();
        if (!validationResult.isValid()) {
          // Invalid tokens are recorded as expired and then deregistered
          PushNotificationAggregatedDataCollector.recordData(false, FirebaseResponse.PushOutcome.EXPIRED_TOKEN, 0L);
          AppToken.deregisterInvalidToken(appToken, validationResult.getValidationMessage());
        } else {
          // The body may be null or empty, because it is an optional input.
          FirebasePayload firebasePayload = new FirebasePayload(appToken, this.title, null, this.body, url, "", title, "");

          try {
            FirebaseResponse response = notificationSender.sendRequestToFirebase(firebasePayload);

            if (LOG.isDebugEnabled()) {
              LOG.debug(
                  "Sent push notification to " + PushNotificationsLogger.buildPayloadLogMessage(firebasePayload, response.getResponseCode()));
            }

            responseHandler.handleFirebaseResponse(response, firebasePayload, true);
          } catch (Exception e) {
            e.printStackTrace();
            LOG.error("An error occurred while sending push notification with token " + appToken + ", content: " + firebasePayload, e);
          }
        }
      }
      // The success metric is recorded after the loop even if some individual sends failed.
      recorder.recordProductMetric(PUSH_NOTIFICATION_NODE_EXECUTION_SUCCESS_METRIC_KEY);
    }
  }

  @VisibleForTesting
  public void performValidationsAndSanitizeInputs(ProductMetricsRecorder recorder) throws SmartServiceException {
    if (this.title == null) {
      recorder.recordProductMetric("sendPushNotification.processModel.execution.failure");
      throw new SmartServiceException(ErrorCode.NOTIFICATION_ERROR_EMPTY_NULL_TITLE);
    }
    this.title = this.title.trim();
    if (this.title.isEmpty()) {
      recorder.recordProductMetric("sendPushNotification.processModel.execution.failure");
      throw new SmartServiceException(ErrorCode.NOTIFICATION_ERROR_EMPTY_NULL_TITLE);
    }

    if (this.link == null) {
      recorder.recordProductMetric("sendPushNotification.processModel.execution.failure");
      throw new SmartServiceException(ErrorCode.NOTIFICATION_ERROR_NULL_LINK);
    }

    // ArrayUtils.isEmpty is true for both a null array and a zero-length array.
    if (ArrayUtils.isEmpty(this.recipients)) {
      recorder.recordProductMetric("sendPushNotification.processModel.execution.failure");
      throw new SmartServiceException(ErrorCode.NOTIFICATION_ERROR_EMPTY_NULL_RECIPIENTS);
    }

    if (!Strings.isNullOrEmpty(this.body)) {
      this.body = this.body.trim();
    }
  }

  /**
   * @param recipients the user/group recipients of the notification
   */
  @UserOrGroupDataType
  @Input(required = Required.ALWAYS)
  @Name("Recipients")
  public void setRecipients(LocalObject[] recipients) {
    // A null array stays null, and validation then rejects it as empty recipients.
    this.recipients = recipients == null ? null : Arrays.copyOf(recipients, recipients.length);
  }

  @Input(required = Required.ALWAYS)
  @Name("Title")
  public void setTitle(String title) {
    this.title = title;
  }

  @Input(required = Required.OPTIONAL)
  @Name("Body")
  public void setBody(String body) {
    this.body = body;
  }

  @Type(namespace = "http://www.talsatra.com/ae/types/2009", name = "Variant")
  @Input(required = Required.ALWAYS)
  @Name("Link")
  public void setLink(TypedValue link) {
    this.link = link;
  }

  // After validation has run, this returns the trimmed title.
  @VisibleForTesting
  public String getTitle() {
    return title;
  }

  @VisibleForTesting
  public String getBody() {
    // After validation has run, this returns the trimmed body, or null when no body was given.
    return body;
  }
}
