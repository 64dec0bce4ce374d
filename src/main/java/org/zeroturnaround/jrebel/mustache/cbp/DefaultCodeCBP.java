/*
 * Rewrites a Mustache code class so that its execute method and its runIdentity(Writer) method
 * first call Reloader.reload on the receiver. process imports packages so the injected source can
 * use short class names, then finds each target method and prepends the same guarded reload call
 * to it.
 */
package org.zeroturnaround.jrebel.mustache.cbp;

import org.zeroturnaround.bundled.javassist.CannotCompileException;
import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtMethod;
import org.zeroturnaround.bundled.javassist.NotFoundException;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Mustache.execute(..) observer.
 *
 */
public class DefaultCodeCBP extends JavassistClassBytecodeProcessor {

  public void process(ClassPool cp, ClassLoader classLoader, CtClass ctClass) throws Exception {
    cp.importPackage("com.github.mustachejava");
    cp.importPackage("org.zeroturnaround.jrebel.mustache");
    cp.importPackage("org.zeroturnaround.jrebel.mustache.model");
    // execute is looked up with (Writer, Object[]) first, and with (Writer, List) when that
    // signature is not declared.
    patchMethod(getExecuteMethod(ctClass, cp));
    // runIdentity has no fallback lookup, so if it is not declared, the NotFoundException
    // propagates out of process.
    CtMethod riMethod = ctClass.getDeclaredMethod("runIdentity", new CtClass[]{
        cp.get("java.io.Writer")
    });
    patchMethod(riMethod);
  }

  private CtMethod getExecuteMethod(CtClass ctClass, ClassPool cp) throws NotFoundException {
    try {
      return ctClass.getDeclaredMethod("execute", new CtClass[]{
          cp.get("java.io.Writer"),
          cp.get("java.lang.Object[]")
      });
    } catch (NotFoundException nfe) {
      return ctClass.getDeclaredMethod("execute", new CtClass[]{
              cp.get("java.io.Writer"),
              cp.get("java.util.List")
      });
    }
  }
  
  private void patchMethod(CtMethod method) throws CannotCompileException{
    // In Javassist source, $0 is the receiver. The instanceof guard limits the call to receivers
    // that implement Mustache, and the cast matches the parameter type of Reloader.reload.
    method.insertBefore("if ($0 instanceof Mustache) { "
                    + " Reloader.reload((Mustache) $0);"
                    + "}");
  }
}
