// Stand-in for the platform's document file: one version of a document.
package com.torneno.content;

import com.torneno.suiteapi.knowledge.Document;

public class DocumentFile {
  private final Document document;

  public DocumentFile(Document document) {
    this.document = document;
  }

  public Document getDocument() {
    return document;
  }
}
