/* Stand-in for the host agent's SDK. */
package org.zeroturnaround.javarebel;

public interface ClassResourceSource {
  /** The .class resource of the named class, or null when it is not visible. */
  Resource getClassResource(String className);
}
