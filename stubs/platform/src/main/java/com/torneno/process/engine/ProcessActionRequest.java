// Stand-in for the platform's result of a process action: the supertype of NoRequest and TaskRequest.
package com.torneno.process.engine;

public interface ProcessActionRequest {}
