// The host's part: placeholder until its issue lands.
package com.torneno.host;

final class Serve {
  private Serve() {
  }

  static void main(String[] args) throws Exception {
    throw new UnsupportedOperationException("Serve is not joined yet");
  }
}
