/*
 * Stand-in for the host agent: a -javaagent whose argument names the plug-in class. It starts the
 * plug-in when its dependencies are visible, and runs the registered processors on classes as
 * they load.
 */
package org.zeroturnaround.javarebel;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.security.ProtectionDomain;

import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;
import org.zeroturnaround.javarebel.integration.util.ResourceUtil;

public class Agent {
  private static final Logger log = LoggerFactory.getInstance();

  public static void premain(String pluginClass, Instrumentation inst) throws Exception {
    Plugin plugin = (Plugin) Class.forName(pluginClass).newInstance();
    ClassLoader system = ClassLoader.getSystemClassLoader();
    if (plugin.checkDependencies(system, classResources(system))) {
      log.infoEcho("Plugin enabled: {} ({}), supported versions {}",
          new Object[]{plugin.getName(), plugin.getId(), plugin.getSupportedVersions()});
      plugin.preinit();
    } else {
      log.infoEcho("Plugin disabled: {} ({})", new Object[]{plugin.getName(), plugin.getId()});
    }
    final Integration integration = IntegrationFactory.getInstance();
    inst.addTransformer(new ClassFileTransformer() {
      public byte[] transform(ClassLoader loader, String className, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
        JavassistClassBytecodeProcessor processor = className == null ? null : integration.getProcessor(className.replace('/', '.'));
        if (processor == null)
          return null;
        try {
          return processor.process(loader, bytes);
        } catch (Throwable t) {
          log.error(t);
          return null;
        }
      }
    });
  }

  /** The classes that the given loader can see. */
  public static ClassResourceSource classResources(final ClassLoader classLoader) {
    return new ClassResourceSource() {
      public Resource getClassResource(String className) {
        URL url = classLoader.getResource(className.replace('.', '/') + ".class");
        return url == null ? null : ResourceUtil.asResource(url);
      }
    };
  }
}
