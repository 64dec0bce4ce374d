/*
 * Expects the plug-in's dependency check to pass for the test's own class loader and to fail for a
 * loader that sees no application classes.
 */
package org.zeroturnaround.jrebel.mustache;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Test;
import org.zeroturnaround.javarebel.Agent;

public class MustachePluginTest {

  @Test
  public void enabledOnlyWhereMustacheIsVisible() {
    ClassLoader app = getClass().getClassLoader();
    // No URLs and a null parent leave this loader only the bootstrap classes, so no mustache.java
    // class is visible to it.
    ClassLoader bare = new URLClassLoader(new URL[0], null);
    assertTrue(new MustachePlugin().checkDependencies(app, Agent.classResources(app)));
    assertFalse(new MustachePlugin().checkDependencies(bare, Agent.classResources(bare)));
  }
}
