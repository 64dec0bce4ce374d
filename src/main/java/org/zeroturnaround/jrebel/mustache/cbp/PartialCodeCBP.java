/*
 * Rewrites a partial code class so that each completed init registers its partial with Reloader,
 * together with a signature built from the factory and the partial's template name. The helper
 * methods are added before init is patched, because the injected init code calls getFactory() and
 * partialName().
 */
package org.zeroturnaround.jrebel.mustache.cbp;

import org.zeroturnaround.bundled.javassist.CannotCompileException;
import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtMethod;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;
import org.zeroturnaround.javarebel.integration.util.JavassistUtil;

/**
 * Mustache.init() observer for nested partial instances.
 *
 */
public class PartialCodeCBP extends JavassistClassBytecodeProcessor {

  public void process(ClassPool cp, ClassLoader classLoader, CtClass ctClass) throws Exception {
    cp.importPackage("com.github.mustachejava");
    cp.importPackage("org.zeroturnaround.jrebel.mustache");
    cp.importPackage("org.zeroturnaround.jrebel.mustache.model");
    // partialName() is generated only when a field named variable is declared. Otherwise the
    // injected code relies on a partialName() method the class already has.
    addPartialNameIfMissing(ctClass);
    addFactoryGetter(ctClass);
    // insertAfter code runs when init returns normally. Reloader.put ignores a partial it already
    // holds, so repeated init calls keep the first signature. The signature constructor throws
    // NullPointerException if the factory or the name is null.
    ctClass.getDeclaredMethod("init").insertAfter("Reloader.put(partial, new DefaultMustacheSignature(getFactory(), partialName()));");
  }

  private void addFactoryGetter(CtClass ctClass) throws CannotCompileException {
    String factoryField = "df";
    // The getter returns the field cf when the class declares it, and df otherwise.
    if(JavassistUtil.hasDeclaredField(ctClass, "cf")){
      factoryField = "cf";
    }
    ctClass.addMethod(CtMethod.make("private MustacheFactory getFactory() {"
                    + "return "+factoryField+";"
                    + "}", ctClass));
  }

  private void addPartialNameIfMissing(CtClass ctClass) throws CannotCompileException {
    if (JavassistUtil.hasDeclaredField(ctClass, "variable")) {
      ctClass.addMethod(CtMethod.make("private String partialName() { "
              + " return variable + extension;"
              + "}", ctClass));
    }
  }

}
