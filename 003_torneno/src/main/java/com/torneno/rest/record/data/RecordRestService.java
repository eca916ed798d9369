package com.torneno.rest.record.data;

/**
 * The record data REST service: RecordRestDelegate logs and reports its work under this class.
 */
public class RecordRestService {
}
