/* Stand-in for the host agent's SDK. */
package org.zeroturnaround.javarebel.integration.util;

public class MiscUtil {
  public static String identityToString(Object o) {
    return o == null ? "null" : o.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(o));
  }
}
