/*
 * Registers processors for three mustache.java classes (DefaultCode, DefaultMustacheFactory and
 * PartialCode) with JRebel, so that they are applied when those classes load. It does this only
 * when the Mustache library is found on the application's class path.
 */
package org.zeroturnaround.jrebel.mustache;

import org.zeroturnaround.javarebel.ClassResourceSource;
import org.zeroturnaround.javarebel.Integration;
import org.zeroturnaround.javarebel.IntegrationFactory;
import org.zeroturnaround.javarebel.Plugin;
import org.zeroturnaround.jrebel.mustache.cbp.DefaultCodeCBP;
import org.zeroturnaround.jrebel.mustache.cbp.DefaultMustacheFactoryCBP;
import org.zeroturnaround.jrebel.mustache.cbp.PartialCodeCBP;

public class MustachePlugin implements Plugin {
  /**
   * Also used as the logger name by MustacheMap, so log output from this plugin is grouped under
   * one name.
   */
  public static final String PRODUCT_PREFIX = "Mustache";


  public void preinit() {
    // All three processors are registered against the plugin's own class loader, taken from
    // MustachePlugin.class.
    Integration integration = IntegrationFactory.getInstance();
    // The plugin's own loader is the one the processors below are registered against.
    ClassLoader cl = MustachePlugin.class.getClassLoader();
    // add plugin integrations
    integration.addIntegrationProcessor(cl, "com.github.mustachejava.codes.DefaultCode", new DefaultCodeCBP());
    integration.addIntegrationProcessor(cl, "com.github.mustachejava.DefaultMustacheFactory", new DefaultMustacheFactoryCBP());
    integration.addIntegrationProcessor(cl, "com.github.mustachejava.codes.PartialCode", new PartialCodeCBP());
  }

  public boolean checkDependencies(ClassLoader classLoader, ClassResourceSource classResourceSource) {
    // Looks up the class resource rather than loading the class, and returns false when the lookup
    // gives null, that is, when the library is absent.
    return classResourceSource.getClassResource("com.github.mustachejava.Mustache") != null;
  }

  public String getId() {
    return "mustache_plugin";
  }

  public String getName() {
    return "Mustache Plugin";
  }

  public String getDescription() {
    // Returned as a single HTML list-item fragment, not plain text.
    return "<li>Reloads com.github.spullara.mustache templates to Mustache objects at run time.</li>";
  }

  public String getAuthor() {
    return null;
  }

  public String getWebsite() {
    return null;
  }

  public String getSupportedVersions() {
    return "0.8.x";
  }

  public String getTestedVersions() {
    return "0.8.17";
  }
}
