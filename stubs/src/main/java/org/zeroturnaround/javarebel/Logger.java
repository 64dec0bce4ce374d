/*
 * Stand-in for the host agent's SDK: all but trace goes to the console (System.err); trace is
 * dropped and no timing is taken, so createStopWatch gives null.
 */
package org.zeroturnaround.javarebel;

public class Logger {
  private final String name;

  Logger(String name) {
    this.name = name;
  }

  public void trace(String message) {
  }

  public void trace(String message, Object arg) {
  }

  public void trace(String message, Object arg1, Object arg2) {
  }

  public void info(String message, Throwable t) {
    infoEcho(message);
    t.printStackTrace();
  }

  public void infoEcho(String message) {
    System.err.println("[" + name + "] " + message);
  }

  /** Each {} in the message is filled with the next argument. */
  public void infoEcho(String message, Object[] args) {
    StringBuilder sb = new StringBuilder();
    int from = 0;
    for (int i = 0; i < args.length; i++) {
      int at = message.indexOf("{}", from);
      if (at < 0)
        break;
      sb.append(message, from, at).append(args[i]);
      from = at + 2;
    }
    infoEcho(sb.append(message.substring(from)).toString());
  }

  public void error(Throwable t) {
    System.err.print("[" + name + "] ");
    t.printStackTrace();
  }

  public boolean isEnabled() {
    return true;
  }

  public StopWatch createStopWatch(String name) {
    return null;
  }
}
