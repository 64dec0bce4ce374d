/* Stand-in for the host agent's SDK. */
package org.zeroturnaround.javarebel.integration.util;

import javassist.CtClass;
import javassist.NotFoundException;

public class JavassistUtil {
  public static boolean hasDeclaredField(CtClass ctClass, String name) {
    try {
      ctClass.getDeclaredField(name);
      return true;
    } catch (NotFoundException e) {
      return false;
    }
  }
}
