// The host's part: placeholder until its issue lands.
package com.torneno.host;

final class SmartServiceCommand {
  private SmartServiceCommand() {
  }

  static void main(String[] args) throws Exception {
    throw new UnsupportedOperationException("SmartServiceCommand is not joined yet");
  }
}
