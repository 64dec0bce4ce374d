/* Stand-in for the host agent's SDK. */
package org.zeroturnaround.javarebel.integration.support;

import javassist.CannotCompileException;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtConstructor;

public class CBPs {
  private final CtClass ctClass;

  private CBPs(CtClass ctClass) {
    this.ctClass = ctClass;
  }

  public static CBPs process(ClassPool cp, CtClass ctClass) {
    return new CBPs(ctClass);
  }

  /** Inserts the source after each declared constructor that calls super(...), so it runs once per construction. */
  public void insertAfterLeafCtors(String src) throws CannotCompileException {
    CtConstructor[] ctors = ctClass.getDeclaredConstructors();
    for (int i = 0; i < ctors.length; i++) {
      if (ctors[i].callsSuper())
        ctors[i].insertAfter(src);
    }
  }
}
