// Stand-in for the platform's deployment: an entry of the data file's "deployments".
package com.torneno.designdeployments.persistence;

public record Deployment(String getUuid, String getName, DeploymentType getType, Long getPluginJarsDocId) {
}
