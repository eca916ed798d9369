/*
 * Formats key patterns into resource-bundle keys and looks up their text for one locale through
 * the inherited getText. Each getter fills a pattern with a property id, a DbType or an error key;
 * for example, getCsLabel("username") reads connectedsystem.username.label.
 * convertErrorStringToDataSourceErrorType maps a connection tester's error string to an enum
 * constant. getTestConnectionError then reads the message stored for that constant's errorKey.
 */
package com.torneno.connectedsystems.templates.datasource;

import com.talsatra.bootstrap.localization.Localizer;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is a localizer class for DataSource CS. It does the following things:
 * 1. Acts as the wrapper for text placeholders.
 * 2. Potentially enhance the readability of some fetching calls.
 */
public class DataSourceLocalizer extends Localizer {
    // Input field template
    private static final String CS_LABEL_TEMPLATE = "connectedsystem.%s.label";
    // Deprecation message template
    private static final String DEPRECATION_NOTICE_TEMPLATE = "connectedsystem.deprecationNotice.value.%s";
    // Example url template
    private static final String EXAMPLE_URL_TEMPLATE = "connectedsystem.url.instructions.%s";
    // Input field template
    private static final String CONN_PROP_INSTRUCTION_TEMPLATE = "connectedsystem.%s.instruction";
    // Error messages template
    private static final String TEST_CONNECTION_ERROR_TEMPLATE = "error.testConnection.%s";
    private static final String JDBC_URL_VALIDATION_ERROR_TEMPLATE = "error.jdbcUrlValidation.%s";
    private static final String CONN_PROP_VALIDATION_ERROR_TEMPLATE = "error.connPropValidation.%s"; // Dynamic validations

    /**
     * convertErrorStringToDataSourceErrorType matches against these constant names, and errorKey
     * is the bundle key suffix. FACTORY_ERROR and GENERIC_ERROR share genericError, so both show
     * the same message.
     */
    public enum DataSourceErrorType {
        FACTORY_ERROR("genericError"),
        GENERIC_ERROR("genericError"),
        INVALID_CREDENTIALS_ERROR("invalidCredentials"),
        UNKNOWN_DATABASE_ERROR("unknownDatabase"),
        INVALID_HOSTNAME_ERROR("invalidHostname"),
        INVALID_URL_ERROR("invalidUrlSyntax"),
        AURORA_MYSQL_USING_MARIA_DRIVER_ERROR("auroraMySqlUsingMariaDriver");

        private String errorKey;

        private DataSourceErrorType(String errorKey) {
            this.errorKey = errorKey;
        }

        public String getErrorKey() {
            return errorKey;
        }
    }

    /**
     * The bundle base name is this class's package name followed by ".resources".
     */
    private static final String TEXT_BUNDLE = DataSourceLocalizer.class.getPackage().getName() + ".resources";
    /**
     * This per-instance logger is used only when an error string matches no constant.
     */
    private final Logger LOG = LoggerFactory.getLogger(getClass());

    public DataSourceLocalizer(Locale targetLocale) {
        super(targetLocale, TEXT_BUNDLE);
    }

    public String getCsLabel(String id) {
        return localizeWithId(CS_LABEL_TEMPLATE, id);
    }

    public String getDeprecationNotice(DbType dbType) {
        return localizeWithDbType(DEPRECATION_NOTICE_TEMPLATE, dbType);
    }

    public String getExampleUrl(DbType dbType) {
        return localizeWithDbType(EXAMPLE_URL_TEMPLATE, dbType);
    }

    public String getConnectionPropertyInstruction(String propertyKey) {
        // This formats the key directly, producing the same key that localizeWithId would.
        return getText(String.format(CONN_PROP_INSTRUCTION_TEMPLATE, propertyKey));
    }

    public String getTestConnectionError(DataSourceErrorType type) {
        return localizeWithId(TEST_CONNECTION_ERROR_TEMPLATE, type.getErrorKey());
    }

    public String getTestConnectionError(String id) {
        return localizeWithId(TEST_CONNECTION_ERROR_TEMPLATE, id);
    }

    public String getJdbcUrlValidationErrorTemplate(DbType dbType) {
        return localizeWithDbType(JDBC_URL_VALIDATION_ERROR_TEMPLATE, dbType);
    }

    public String getConnectionPropertyValidationError(String propertyKey) {
        return getText(String.format(CONN_PROP_VALIDATION_ERROR_TEMPLATE, propertyKey));
    }

    private String localizeWithId(String template, String id) {
        return getText(String.format(template, id));
    }

    private String localizeWithDbType(String template, DbType dbType) {
        // %s inserts dbType's string form, so the bundle needs deprecation, example-URL and
        // URL-error keys for every DbType that is used.
        return getText(String.format(template, dbType));
    }

    public DataSourceErrorType convertErrorStringToDataSourceErrorType(String errorString) {
        DataSourceErrorType errorType;
        try {
            // Enum.valueOf needs the exact constant name, including case, and throws
            // IllegalArgumentException for anything else. testConnection calls this only with
            // non-empty strings.
            errorType = DataSourceErrorType.valueOf(errorString);
        } catch (IllegalArgumentException e) {
            LOG.warn("No enum class", e);
            // Unknown strings become GENERIC_ERROR, so every tester error still yields a localized
            // message.
            errorType = DataSourceErrorType.GENERIC_ERROR;
        }
        return errorType;
    }
}
