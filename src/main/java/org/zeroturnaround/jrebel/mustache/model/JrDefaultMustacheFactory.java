package org.zeroturnaround.jrebel.mustache.model;

import com.github.mustachejava.Mustache;

/**
 * Factory view used by the Reloader to recompile a changed template.
 */

public interface JrDefaultMustacheFactory {
  /**
   * Reloader casts every registered signature's factory to this type. A factory that does not
   * implement it makes reload log a ClassCastException.
   */
  Mustache compileSilently(String resource);
}
