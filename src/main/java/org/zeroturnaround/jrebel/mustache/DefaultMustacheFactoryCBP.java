/*
 * Patches a mustache factory class at load time through Javassist. It adds
 * compileSilently(String), which compiles a template through the class's mc field, calls init()
 * and rethrows an ExecutionException unchecked. It adds jr_getMustacheSignature(String), which
 * builds a signature from the factory, the template name and the calling thread's context class
 * loader. After each normal return, compile(String) then stores the returned Mustache with that
 * signature in the MustacheMap singleton.
 */
package org.zeroturnaround.jrebel.mustache;

import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtMethod;
import org.zeroturnaround.bundled.javassist.CtNewMethod;
import org.zeroturnaround.bundled.javassist.NotFoundException;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

public class DefaultMustacheFactoryCBP extends JavassistClassBytecodeProcessor {

    public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
        CtClass stringClass = cp.get("java.lang.String");
        // This lookup runs first, so a class without compile(String) throws NotFoundException
        // before any method is added.
        CtMethod compileMethod = ctClass.getDeclaredMethod("compile", new CtClass[]{stringClass});

        // Older factories have no handle(ExecutionException), so unwrap the cause inline
        String catchBody = "throw handle(e);";
        try {
            // The check is by name only, so any method called handle, whatever its parameters,
            // selects the handle(e) body.
            ctClass.getDeclaredMethod("handle");
        } catch (NotFoundException nfe) {
            // The import lets the short name MustacheException resolve in the generated source; it
            // is needed only for the inline fallback body.
            cp.importPackage("com.github.mustachejava.MustacheException");
            catchBody = "Throwable cause = e.getCause();" +
                "if (cause instanceof MustacheException) {" +
                "  throw (MustacheException) cause;" +
                "}" +
                "throw new MustacheException(cause);";
        }

        // Mustache com.github.mustachejava.DefaultMustacheFactory.compileSilently(String)
        CtMethod compileSilently = CtNewMethod.make(
                "public com.github.mustachejava.Mustache compileSilently(String name) {" +
                "    try {                                                                      " +
                "       com.github.mustachejava.Mustache mustache = mc.compile(name);          " +
                "       mustache.init();                                                       " +
                "       return mustache;                                                       " +
                "    } catch (java.util.concurrent.ExecutionException e) {                     " +
                "         " + catchBody + "                                                            " +
                "    }                                                                         " +
                "}                                                                             "
                , ctClass);
        // catchBody is spliced into the source text, so it must be valid Javassist source that
        // refers only to e.
        ctClass.addMethod(compileSilently);

        CtMethod getMustacheSignature = CtNewMethod.make(
                "public org.zeroturnaround.jrebel.mustache.model.MustacheSignature jr_getMustacheSignature(String name) {" +
                "    return new org.zeroturnaround.jrebel.mustache.model.VanillaMustacheSignature($0, name, Thread.currentThread().getContextClassLoader()); }"
                , ctClass);
        // This must be added before compile is patched, because the code inserted into compile
        // calls jr_getMustacheSignature, with $_ as the returned Mustache and $1 as the name.
        ctClass.addMethod(getMustacheSignature);

        // Mustache com.github.mustachejava.DefaultMustacheFactory.compile(String)
        compileMethod.insertAfter("org.zeroturnaround.jrebel.mustache.model.MustacheMap.getInstance().put($_, jr_getMustacheSignature($1));");
    }
}
