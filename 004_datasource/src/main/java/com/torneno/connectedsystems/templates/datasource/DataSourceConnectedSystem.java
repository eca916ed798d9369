/*
 * Builds the configuration form for a JDBC data source connected system, validates what the
 * designer entered, and tests the connection. getConfiguration declares the URL, username,
 * password and maximum-connections properties, plus a read-only deprecation notice when
 * includeDeprecationNotice returns true, and then calls performValidations, which clears and
 * recomputes field errors on each call. testConnection reads the same three connection values and
 * passes them to the platform's DataSourceConnectionTester. It turns any returned error string
 * into a localized message. Both paths read the dbType field, which each concrete subclass must
 * assign in its constructor.
 */
package com.torneno.connectedsystems.templates.datasource;

import com.talsatra.connectedsystems.simplified.sdk.configuration.SimpleConfiguration;
import com.talsatra.connectedsystems.simplified.sdk.connectiontesting.SimpleTestableConnectedSystemTemplate;
import com.talsatra.connectedsystems.templateframework.sdk.ExecutionContext;
import com.talsatra.connectedsystems.templateframework.sdk.configuration.EncryptedTextPropertyDescriptor;
import com.talsatra.connectedsystems.templateframework.sdk.configuration.IntegerPropertyDescriptor;
import com.talsatra.connectedsystems.templateframework.sdk.configuration.PropertyDescriptor;
import com.talsatra.connectedsystems.templateframework.sdk.configuration.RefreshPolicy;
import com.talsatra.connectedsystems.templateframework.sdk.configuration.TextPropertyDescriptor;
import com.talsatra.connectedsystems.templateframework.sdk.connectiontesting.TestConnectionResult;
import com.talsatra.connectedsystems.templateframework.sdk.services.DataSourceConnectionTester;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base connected system template for JDBC data sources.
 * <p>
 * It defines the connection properties (URL, credentials and maximum connections) through the simplified
 * configuration model, validates them and tests the connection. Subclasses choose the database type.
 */
public abstract class DataSourceConnectedSystem extends SimpleTestableConnectedSystemTemplate {
    /**
     * These keys tie together the property descriptors, the setValue/getValue calls and the error
     * slots, so each must match everywhere it is used.
     */
    public static final String CONNECTION_URL_KEY = "connectionUrl";
    public static final String PASSWORD_KEY = "password";
    public static final String USERNAME_KEY = "username";
    public static final String MAX_CONNECTIONS_KEY = "maxConnections";
    public static final String DEPRECATION_NOTICE_KEY = "deprecationNotice";
    /**
     * This value is used only as placeholder text on the max-connections field; nothing in this
     * class stores it as the field's value.
     */
    private static final int DEFAULT_MAX_CONNS = 100;

    /**
     * This class leaves it null; isUrlValid, getDbDisplayNameForTestConn and the localized
     * example, deprecation and URL-error texts all read it.
     */
    protected DbType dbType;

    protected SimpleConfiguration getConfiguration(SimpleConfiguration configuration, ExecutionContext executionContext) {
        // A new localizer is built on each call, so every label and message uses the designer's
        // current locale.
        DataSourceLocalizer dataSourceLocalizer = new DataSourceLocalizer(executionContext.getDesignerLocale());
        List<PropertyDescriptor<?>> propertyDescriptors = new ArrayList<>();

        // Add a deprecation notice if the DB type is deprecated
        if (includeDeprecationNotice()) {
            propertyDescriptors.add(textProperty(DEPRECATION_NOTICE_KEY)
                                            .label(dataSourceLocalizer.getCsLabel(DEPRECATION_NOTICE_KEY))
                                            .isReadOnly(true)
                                            .build());
        }

        // RefreshPolicy.ALWAYS reruns getConfiguration on edits, so validateUrl checks each new
        // URL value.
        propertyDescriptors.add(textProperty(CONNECTION_URL_KEY)
                                        .label(dataSourceLocalizer.getCsLabel(CONNECTION_URL_KEY))
                                        .instructionText(dataSourceLocalizer.getExampleUrl(dbType))
                                        .isRequired(true)
                                        .isImportCustomizable(true)
                                        .refresh(RefreshPolicy.ALWAYS)
                                        .build());

        propertyDescriptors.add(textProperty(USERNAME_KEY)
                                        .label(dataSourceLocalizer.getCsLabel(USERNAME_KEY))
                                        .isRequired(true)
                                        .isImportCustomizable(true)
                                        .build());

        propertyDescriptors.add(encryptedTextProperty(PASSWORD_KEY)
                                        .label(dataSourceLocalizer.getCsLabel(PASSWORD_KEY))
                                        .isRequired(true)
                                        .isImportCustomizable(true)
                                        .build());

        // Refreshes on change so that validateMaxConns can reject non-positive values during configuration
        propertyDescriptors.add(integerProperty(MAX_CONNECTIONS_KEY)
                                        .label(dataSourceLocalizer.getCsLabel(MAX_CONNECTIONS_KEY))
                                        .placeholder(Integer.toString(DEFAULT_MAX_CONNS))
                                        .instructionText(dataSourceLocalizer.getConnectionPropertyInstruction(MAX_CONNECTIONS_KEY))
                                        .isImportCustomizable(true)
                                        .refresh(RefreshPolicy.ALWAYS)
                                        .build());

        configuration.setProperties(propertyDescriptors.toArray(new PropertyDescriptor[0]));

        if (includeDeprecationNotice()) {
            // This runs after setProperties has declared the read-only field; the per-dbType
            // notice text gets a newline and a space appended.
            configuration.setValue(DEPRECATION_NOTICE_KEY, dataSourceLocalizer.getDeprecationNotice(dbType) + "\n ");
        }

        // Validation runs last, on the values already present in the configuration passed in.
        performValidations(configuration, dataSourceLocalizer);
        return configuration;
    }

    private void performValidations(SimpleConfiguration configuration, DataSourceLocalizer dataSourceLocalizer) {
        // Errors are reset before each check, so an error from an earlier refresh disappears once
        // the value is fixed or cleared; a null or empty URL gets no error here.
        configuration.setErrors(CONNECTION_URL_KEY, Collections.emptyList());
        if (!isNullOrEmpty(configuration.getValue(CONNECTION_URL_KEY))) {
            validateUrl(configuration, dataSourceLocalizer);
        }

        configuration.setErrors(MAX_CONNECTIONS_KEY, Collections.emptyList());
        // The null check guards the int unboxing in validateMaxConns; an unset field keeps no
        // error.
        if (configuration.getValue(MAX_CONNECTIONS_KEY) != null) {
            validateMaxConns(configuration, dataSourceLocalizer);
        }
    }

    private void validateUrl(SimpleConfiguration configuration, DataSourceLocalizer dataSourceLocalizer) {
        String url = configuration.getValue(CONNECTION_URL_KEY);
        // For example, a URL that the dbType pattern does not fully match replaces the cleared
        // list with one localized format error.
        if (!isUrlValid(url)) {
            String error = dataSourceLocalizer.getJdbcUrlValidationErrorTemplate(dbType);
            configuration.setErrors(CONNECTION_URL_KEY, Collections.singletonList(error));
        }
    }

    private void validateMaxConns(SimpleConfiguration configuration, DataSourceLocalizer dataSourceLocalizer) {
        int maxConnections = configuration.getValue(MAX_CONNECTIONS_KEY);
        // For example, 0 or -5 gets the localized error, while 1 or 100 passes; there is no upper
        // bound.
        if (maxConnections <= 0) {
            String error = dataSourceLocalizer.getConnectionPropertyValidationError(MAX_CONNECTIONS_KEY);
            configuration.setErrors(MAX_CONNECTIONS_KEY, Collections.singletonList(error));
        }
    }

    public TestConnectionResult testConnection(SimpleConfiguration configuration, ExecutionContext executionContext) {
        DataSourceLocalizer dataSourceLocalizer = new DataSourceLocalizer(executionContext.getDesignerLocale());
        String connectionUrl = configuration.getValue(CONNECTION_URL_KEY);
        String username = configuration.getValue(USERNAME_KEY);
        String password = configuration.getValue(PASSWORD_KEY);

        DataSourceConnectionTester dataSourceConnectionTester = executionContext.getDataSourceConnectionTester();
        String errorString = dataSourceConnectionTester.testConnection(connectionUrl, username, password, getDbDisplayNameForTestConn(connectionUrl));
        // This code treats a null or empty string from the tester as success; the display name
        // comes from the overridable hook below.
        if (isNullOrEmpty(errorString)) {
            return TestConnectionResult.success();
        } else {
            // The string is matched to a DataSourceErrorType constant by exact name, and unknown
            // strings fall back to GENERIC_ERROR. For example, INVALID_CREDENTIALS_ERROR yields
            // the text under error.testConnection.invalidCredentials.
            DataSourceLocalizer.DataSourceErrorType errorType = dataSourceLocalizer.convertErrorStringToDataSourceErrorType(errorString);
            return TestConnectionResult.error(dataSourceLocalizer.getTestConnectionError(errorType));
        }
    }

    protected boolean isUrlValid(String url) {
        // String.matches requires the whole URL, not just a substring, to match the dbType
        // pattern; subclasses may override this method.
        return url.matches(dbType.getUrlValidationRegex());
    }

    /**
     * This implementation ignores the url argument, but overrides receive it.
     */
    protected String getDbDisplayNameForTestConn(String url) {
        return dbType.getDisplayName();
    }

    /**
     * The default shows no notice; a subclass returning true adds the read-only notice field and
     * its value in getConfiguration.
     */
    protected boolean includeDeprecationNotice() {
        return false;
    }

    private boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
