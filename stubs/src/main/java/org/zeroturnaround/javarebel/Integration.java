/* Stand-in for the host agent's SDK: the registry of class processors that Agent runs. */
package org.zeroturnaround.javarebel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

public class Integration {
  private final Map<String, JavassistClassBytecodeProcessor> processors = new ConcurrentHashMap<String, JavassistClassBytecodeProcessor>();

  /** The processor runs on the named class in whichever class loader loads it. */
  public void addIntegrationProcessor(ClassLoader classLoader, String className, JavassistClassBytecodeProcessor processor) {
    processors.put(className, processor);
  }

  JavassistClassBytecodeProcessor getProcessor(String className) {
    return processors.get(className);
  }
}
