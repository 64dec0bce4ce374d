/*
 * Records the last-modified time of a template found on the classpath so callers can ask whether
 * it has changed. The constructor resolves the name through the given class loader, wraps the URL
 * as a JRebel Resource and stores its current time. hasChanged compares against that baseline, and
 * updateTimestamp or setTimestamp moves the baseline forward.
 */
package org.zeroturnaround.jrebel.mustache.model;

import com.github.mustachejava.DefaultMustacheFactory;

import java.net.URL;

import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.Resource;
import org.zeroturnaround.javarebel.integration.util.ResourceUtil;

public class VanillaMustacheSignature implements MustacheSignature {

  private DefaultMustacheFactory factory;

  private String resource;

  private long timestamp;

  private Resource template;

  public VanillaMustacheSignature(DefaultMustacheFactory factory, String resource, ClassLoader classLoader) {
    this.factory = factory;
    this.resource = resource;
    try {
      URL url = classLoader.getResource(resource);
      // A missing resource throws here, but the catch below only logs it. The object is still
      // built, with template null and timestamp 0.
      if (url == null) {
        throw new IllegalArgumentException("Wrong ClassLoader: " + classLoader + " : " + resource);
      }
      template = ResourceUtil.asResource(url);
      timestamp = template.lastModified();
    } catch (Exception e) {
      LoggerFactory.getInstance().error(e);
    }
  }

  public void updateTimestamp() {
    // Reads the time through getTemplate, so it depends on the constructor having resolved the
    // template.
    setTimestamp(getTemplate().lastModified());
  }

  public DefaultMustacheFactory getFactory() {
    return factory;
  }

  public boolean hasChanged() {
    return template.lastModified() != timestamp;
  }

  public Resource getTemplate() {
    return template;
  }

  public String getResource() {
    return resource;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

}
