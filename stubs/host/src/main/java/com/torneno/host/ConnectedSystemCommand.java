// The host's part: placeholder until its issue lands.
package com.torneno.host;

final class ConnectedSystemCommand {
  private ConnectedSystemCommand() {
  }

  static void main(String[] args) throws Exception {
    throw new UnsupportedOperationException("ConnectedSystemCommand is not joined yet");
  }
}
