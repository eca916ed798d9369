package com.torneno.connectedsystems.templates.datasource;

/**
 * The database types of the JDBC data source templates. toString() stays the constant's name,
 * because it ends the bundle keys, e.g. "error.jdbcUrlValidation.SQLServer".
 */
public enum DbType {
    Oracle("Oracle", "(?i)jdbc:oracle:thin:@(\\(.+\\)|(//)?[^\\s:/@()]+(:\\d{1,5})?([:/]\\S+)?)"),
    SQLServer("SQL Server", "(?i)jdbc:sqlserver://(\\[[0-9A-Fa-f:.]+\\]|[^;\\s:\\\\\\[\\]]*)(\\\\[^;\\s:\\\\]+)?(:\\d{1,5})?(;[^;=\\s]+=[^;]*)*;?");

    private final String displayName;
    // Matched against the whole URL (String.matches).
    private final String urlValidationRegex;

    DbType(String displayName, String urlValidationRegex) {
        this.displayName = displayName;
        this.urlValidationRegex = urlValidationRegex;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getUrlValidationRegex() {
        return urlValidationRegex;
    }
}
