/* Stand-in for the host agent's SDK. */
package org.zeroturnaround.javarebel;

public interface Resource {
  long lastModified();
}
