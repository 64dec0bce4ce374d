/*
 * Patches a class with Javassist so that its execute(Writer, Object[]) and runIdentity(Writer)
 * methods first call Reloader.reload on their own instance before running the original body.
 * process looks up both methods by their exact parameter types and hands each one to patchMethod,
 * which inserts the call.
 */
package org.zeroturnaround.jrebel.mustache;

import org.zeroturnaround.bundled.javassist.CannotCompileException;
import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtMethod;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

public class DefaultCodeCBP extends JavassistClassBytecodeProcessor {

  public void process(ClassPool cp, ClassLoader classLoader, CtClass ctClass) throws Exception {
    CtClass writerClass = cp.get("java.io.Writer");
    CtClass objectArrayClass = cp.get("java.lang.Object[]");

    // getDeclaredMethod throws NotFoundException when the class declares no method with these
    // exact parameter types, and that exception ends process.
    CtMethod exMethod = ctClass.getDeclaredMethod("execute", new CtClass[]{writerClass, objectArrayClass});
    patchMethod(exMethod);

    CtMethod riMethod = ctClass.getDeclaredMethod("runIdentity", new CtClass[]{writerClass});
    patchMethod(riMethod);
  }

  private void patchMethod(CtMethod m) throws CannotCompileException {
    // Only the Reloader class's name goes into the inserted source. $0 is the instance the
    // patched method runs on.
    m.insertBefore(org.zeroturnaround.jrebel.mustache.reload.Reloader.class.getName() + ".reload($0);");
  }
}
