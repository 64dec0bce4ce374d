package org.zeroturnaround.jrebel.mustache.cbp;

import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtNewMethod;
import org.zeroturnaround.javarebel.integration.support.CBPs;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;
import org.zeroturnaround.jrebel.mustache.reload.RebelMustacheFactory;

/**
 * Rewrites the factory class at load time so it implements RebelMustacheFactory and gains a
 * compileNow method.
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

		// make MustacheFactory implement our RebelMustacheFactory.
		ctClass.addInterface(cp.get(RebelMustacheFactory.class.getName()));

		// add compileNow() method
		ctClass.addMethod(CtNewMethod.make(
				"public Mustache compileNow(String name) throws Exception {" +
						"   Mustache mustache = mc.compile(name);" +
						"  mustache.init();" +
						"  return mustache;" +
						"}", ctClass));
	}

}
