/*
 * Oracle variant of the data source template, setting dbType to DbType.Oracle in its constructor.
 */
package com.torneno.connectedsystems.templates.datasource;

import com.talsatra.connectedsystems.templateframework.sdk.TemplateId;

@TemplateId(name = "OracleConnectedSystem")
public class OracleConnectedSystem extends DataSourceConnectedSystem {

	public OracleConnectedSystem() {
		super();
		dbType = DbType.Oracle;
	}

}
