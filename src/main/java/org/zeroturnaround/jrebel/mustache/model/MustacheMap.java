/*
 * A static registry that pairs each compiled Mustache object with its MustacheSignature. Entries
 * are keyed by object identity, so two templates that are equal but distinct get separate entries.
 */
package org.zeroturnaround.jrebel.mustache.model;

import com.github.mustachejava.Mustache;

import java.util.IdentityHashMap;
import java.util.Map;

import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.jrebel.mustache.MustachePlugin;

/**
 * Keeps tabs on compiled mustache templates.
 *
 */
public class MustacheMap {
  private static final Logger logger    = LoggerFactory.getLogger(MustachePlugin.PRODUCT_PREFIX);
  private static final Map   mustaches  = new IdentityHashMap();

  public synchronized static void put(Mustache m, MustacheSignature signature) {
    logger.trace("Adding signature: {} {}", m, signature);

    // If a mustache is left behind unchecked, this probably has to change.
    if(m != null && signature != null && !mustaches.containsKey(m)) {
      // Null arguments are ignored, and an existing entry is never replaced, so for a given object
      // the first signature stored wins.
      mustaches.put(m, signature);
    }
  }

  public synchronized static MustacheSignature get(Mustache m) {
    // Returns null for a Mustache that was never stored.
    return (MustacheSignature) mustaches.get(m);
  }

}
