// The host's part: the start of the platform's services that this project's code runs in.
package com.torneno.host;

import java.util.Arrays;

public final class Host {
  private Host() {
  }

  public static void main(String[] args) throws Exception {
    String command = args.length > 0 ? args[0] : "serve";
    String[] rest = args.length > 0 ? Arrays.copyOfRange(args, 1, args.length) : args;
    switch (command) {
      case "serve":
        Serve.main(rest);
        break;
      case "smart-service":
        SmartServiceCommand.main(rest);
        break;
      case "connected-system":
        ConnectedSystemCommand.main(rest);
        break;
      default:
        System.err.println("usage: serve [port] [data file] | smart-service NAME inputs.json [data file] | connected-system NAME config.json [data file]");
        System.exit(2);
    }
  }
}
