/* Stand-in for the host agent's SDK. */
package org.zeroturnaround.javarebel;

public class LoggerFactory {
  public static Logger getLogger(String name) {
    return new Logger(name);
  }

  public static Logger getInstance() {
    return getLogger("Agent");
  }
}
