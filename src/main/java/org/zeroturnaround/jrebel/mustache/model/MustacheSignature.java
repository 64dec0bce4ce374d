package org.zeroturnaround.jrebel.mustache.model;

import com.github.mustachejava.DefaultMustacheFactory;

public interface MustacheSignature {

  public abstract DefaultMustacheFactory getFactory();

  public abstract String getResource();

  /**
   * True when the resource's content hash differs from the one last recorded.
   */
  public boolean hasChanged();

  /**
   * Records the resource's current state as the one that hasChanged compares against.
   */
  public void updateTimestamp();

}
