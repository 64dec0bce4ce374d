/*
 * Tracks whether a Spring Resource holding a template has changed by remembering its last-modified
 * time. The constructor and updateTimestamp record that time, and hasChanged compares the current
 * time against it. Callers therefore need updateTimestamp after acting on a change, or hasChanged
 * keeps returning true.
 */
package org.zeroturnaround.jrebel.mustache.model;

import com.github.mustachejava.DefaultMustacheFactory;

import java.io.IOException;

import org.springframework.core.io.Resource;
import org.zeroturnaround.javarebel.LoggerFactory;

public class SpringMustacheSignature implements MustacheSignature {

  private long timestamp;

  private Resource resource;

  private DefaultMustacheFactory factory;

  private String resourceName;

  public SpringMustacheSignature(String name, Resource resource, DefaultMustacheFactory factory) {
    this.resource = resource;
    this.factory = factory;
    this.resourceName = name;
    try {
      // If lastModified fails, the error is only logged and timestamp keeps its default of 0.
      this.timestamp = resource.lastModified();
    } catch (IOException e) {
      LoggerFactory.getInstance().error(e);
    }
  }

  public void updateTimestamp() {
    try {
      this.timestamp = resource.lastModified();
    } catch (IOException e) {
      LoggerFactory.getInstance().error(e);
    }
  }


  public DefaultMustacheFactory getFactory() {
    return factory;
  }

  public String getResource() {
    return resourceName;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public boolean hasChanged() {
    try {
      // Any difference counts, so a file replaced by an older copy also reports a change.
      return resource.lastModified() != timestamp;
    } catch (IOException e) {
      LoggerFactory.getInstance().error(e);
      // An unreadable modification time counts as a change rather than hiding one.
      return true;
    }
  }

  public String toString(){
    return timestamp + " " + resourceName + " " + resource.getFilename();
  }
}
