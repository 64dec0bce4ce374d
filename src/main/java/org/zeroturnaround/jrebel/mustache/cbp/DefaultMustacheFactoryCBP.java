package org.zeroturnaround.jrebel.mustache.cbp;

import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtNewMethod;
import org.zeroturnaround.javarebel.integration.support.CBPs;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;
import org.zeroturnaround.jrebel.mustache.model.JrDefaultMustacheFactory;

/**
 * Rewrites the factory class at load time so it implements JrDefaultMustacheFactory and gains a
 * compileSilently method.
 */
public class DefaultMustacheFactoryCBP extends JavassistClassBytecodeProcessor {
	
	public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
		// The injected source uses unqualified names such as Mustache and
		// MustacheVersionDetection, which Javassist resolves only through these imported packages.
		cp.importPackage("com.github.mustachejava");
		cp.importPackage("org.zeroturnaround.jrebel.mustache.reload");
		cp.importPackage("org.zeroturnaround.jrebel.mustache.metrics");
		
		CBPs.process(cp, ctClass)
			.insertAfterLeafCtors("MustacheVersionDetection.detect(getClass());");

		// make MustacheFactory implement our JrDefaultMustacheFactory.
		ctClass.addInterface(cp.get(JrDefaultMustacheFactory.class.getName()));

		// add compileSilently() method
		ctClass.addMethod(CtNewMethod.make(
				"public Mustache compileSilently(String name) throws Exception {" +
						"   Mustache mustache = mc.compile(name);" +
						"  mustache.init();" +
						"  return mustache;" +
						"}", ctClass));

		// record each template that compile(String) returns, as PartialCodeCBP does for partials; a
		// cached template that Reloader already holds is not read and hashed again
		ctClass.getDeclaredMethod("compile", new CtClass[]{cp.get("java.lang.String")}).insertAfter(
				"if (org.zeroturnaround.jrebel.mustache.Reloader.get($_) == null) org.zeroturnaround.jrebel.mustache.Reloader.put($_, new org.zeroturnaround.jrebel.mustache.model.DefaultMustacheSignature($0, $1));");
	}

}
