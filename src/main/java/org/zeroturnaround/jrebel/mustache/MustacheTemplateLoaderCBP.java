/*
 * Adds a jr_getMustacheSignature(String) method to a class through Javassist. The method builds a
 * SpringMustacheSignature from the resolved resource name, the resource found for that name, and
 * the instance itself.
 */
package org.zeroturnaround.jrebel.mustache;

import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtNewMethod;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

public class MustacheTemplateLoaderCBP extends JavassistClassBytecodeProcessor {

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    // The source compiles against the patched class's own getFullyQualifiedResourceName method and
    // resourceLoader field, so the target must have both. $0 passes the instance on, and
    // SpringMustacheSignature takes it as its DefaultMustacheFactory.
    ctClass.addMethod(CtNewMethod.make(
            "public org.zeroturnaround.jrebel.mustache.model.MustacheSignature jr_getMustacheSignature(String name) { " +
                  "    String name = getFullyQualifiedResourceName(name);                                              " +
                  "    return new org.zeroturnaround.jrebel.mustache.model.SpringMustacheSignature(name,                                   " +
                  "                                               resourceLoader.getResource(name), $0);  }", ctClass));
  }
}
