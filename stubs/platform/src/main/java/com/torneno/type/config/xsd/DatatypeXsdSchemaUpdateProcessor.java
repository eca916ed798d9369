// Stand-in for the platform's CDT schema merge: the submitted XSD is the data type's new schema, as it stands.
package com.torneno.type.config.xsd;

import com.torneno.suiteapi.type.Datatype;
import com.torneno.type.cdt.DatatypeXsdSchema;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class DatatypeXsdSchemaUpdateProcessor {
  public InputStream mergeDatatypeXsdSchemaChanges(DatatypeXsdSchema datatypeXsdSchema, Datatype datatype) {
    return new ByteArrayInputStream(datatypeXsdSchema.getSchema().getBytes(StandardCharsets.UTF_8));
  }
}
