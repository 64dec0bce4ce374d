/* Stand-in for the host agent's SDK. */
package org.zeroturnaround.javarebel;

public class Configuration {
  /** Milliseconds between two checks of a resource, from -Dagent.checkInterval (3000 when unset). */
  public int getCheckInterval() {
    return Integer.getInteger("agent.checkInterval", 3000).intValue();
  }
}
