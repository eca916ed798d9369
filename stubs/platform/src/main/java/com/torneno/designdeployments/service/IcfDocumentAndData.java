// Stand-in for the platform's decrypted import customization file: its document and its bytes.
package com.torneno.designdeployments.service;

import com.torneno.suiteapi.knowledge.Document;

public record IcfDocumentAndData(byte[] getData, Document getIcfDoc) {
}
