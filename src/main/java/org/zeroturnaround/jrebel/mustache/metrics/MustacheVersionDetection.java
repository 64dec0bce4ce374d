package org.zeroturnaround.jrebel.mustache.metrics;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.jrebel.mustache.MustachePlugin;

/**
 * Reports once which mustache.java version the app runs, as the compiler jar's Maven properties
 * give it, read through the loader of the factory class.
 */
public class MustacheVersionDetection {

  private static final Logger log = LoggerFactory.getLogger(MustachePlugin.PRODUCT_PREFIX);

  private static final String POM_PROPERTIES = "META-INF/maven/com.github.spullara.mustache.java/compiler/pom.properties";

  private static final AtomicBoolean reported = new AtomicBoolean();

  public static void detect(Class factoryClass) {
    if (reported.compareAndSet(false, true)) {
      log.infoEcho("mustache.java version: {}", new Object[]{version(factoryClass)});
    }
  }

  private static String version(Class factoryClass) {
    try (InputStream in = factoryClass.getClassLoader().getResourceAsStream(POM_PROPERTIES)) {
      if (in != null) {
        Properties properties = new Properties();
        properties.load(in);
        return properties.getProperty("version", "unknown");
      }
    } catch (IOException e) {
      // reported as unknown below
    }
    return "unknown";
  }
}
