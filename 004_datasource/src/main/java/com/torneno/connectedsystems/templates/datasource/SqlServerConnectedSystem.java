/*
 * SQL Server variant of the data source template, setting dbType to DbType.SQLServer in its
 * constructor.
 */
package com.torneno.connectedsystems.templates.datasource;

import com.talsatra.connectedsystems.templateframework.sdk.TemplateId;

@TemplateId(name = "SqlServerConnectedSystem")
public class SqlServerConnectedSystem extends DataSourceConnectedSystem {

	public SqlServerConnectedSystem() {
		super();
		dbType = DbType.SQLServer;
	}

}
