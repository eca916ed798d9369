// Stand-in for the platform's application import: each zip entry must be an XML object; imported ones go to the "applicationObjects" section.
package com.torneno.automationapi;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.torneno.platform.PlatformData;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class AppImportService {
  public int uploadApp(InputStream appZip, InputStream importCustomizationFile) throws Exception {
    Properties customizations = new Properties();
    if (importCustomizationFile != null) {
      customizations.load(importCustomizationFile);
    }
    ObjectNode objects = PlatformData.section("applicationObjects");
    ZipInputStream zip = new ZipInputStream(appZip);
    int entries = 0;
    int failed = 0;
    for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
      if (entry.isDirectory()) {
        continue;
      }
      entries++;
      try {
        String type = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(zip.readAllBytes())).getDocumentElement().getTagName();
        synchronized (objects) {
          objects.putObject(entry.getName()).put("type", type).put("customizations", customizations.size());
        }
      } catch (Exception e) {
        failed++;
      }
    }
    if (entries == 0) {
      throw new IOException("The application package is not a zip file with objects");
    }
    return failed;
  }
}
