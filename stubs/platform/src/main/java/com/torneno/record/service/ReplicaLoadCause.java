// Stand-in for the platform's reasons for a replica load.
package com.torneno.record.service;

public enum ReplicaLoadCause {
  MANUAL_REQUEST
}
