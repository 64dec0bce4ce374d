package org.zeroturnaround.jrebel.mustache;

import org.zeroturnaround.bundled.javassist.CannotCompileException;
import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtMethod;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Makes execute(Writer, Object[]) and runIdentity(Writer) call Reloader.reload on their own
 * instance before the original body runs.
 */
public class DefaultCodeCBP extends JavassistClassBytecodeProcessor {

  static Class reloaderClass;

  public void process(ClassPool cp, ClassLoader classLoader, CtClass ctClass) throws Exception {
    CtClass writerClass = cp.get("java.io.Writer");
    CtClass objectArrayClass = cp.get("java.lang.Object[]");

    CtMethod exMethod = ctClass.getDeclaredMethod("execute", new CtClass[]{writerClass, objectArrayClass});
    patchMethod(exMethod);

    CtMethod riMethod = ctClass.getDeclaredMethod("runIdentity", new CtClass[]{writerClass});
    patchMethod(riMethod);
  }

  private void patchMethod(CtMethod m) throws CannotCompileException {
    // The Reloader class is loaded once and cached in reloaderClass, and only its name goes into
    // the inserted source. $0 is the instance the patched method runs on.
    m.insertBefore(new StringBuffer().append(
        (reloaderClass == null ? (reloaderClass = classForName("org.zeroturnaround.jrebel.mustache.reload.Reloader")) : reloaderClass).getName()).append(
            ".reload($0);").toString());
  }

  static Class classForName(java.lang.String className) {
    try {
      try {
        return Class.forName(className);
      } catch (ClassNotFoundException ex) {
        throw new NoClassDefFoundError().initCause(ex);
      }
    } catch (Throwable exc) {
      throw rethrow(exc);
    }
  }

  /**
   * The generic cast lets a checked Throwable leave without being declared. The return type only
   * lets callers write "throw rethrow(...)".
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
    throw (T) t;
  }
}
