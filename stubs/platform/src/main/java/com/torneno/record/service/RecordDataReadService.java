// Stand-in for the platform's record query collaborator (type only: the record query stand-ins read the data file).
package com.torneno.record.service;

public class RecordDataReadService {
}
