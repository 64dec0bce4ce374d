package org.zeroturnaround.jrebel.mustache;

import com.github.mustachejava.Mustache;
import com.github.mustachejava.codes.DefaultCode;
import com.github.mustachejava.codes.DefaultMustache;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.IdentityHashMap;
import java.util.Map;

import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.jrebel.mustache.model.DefaultMustacheSignature;
import org.zeroturnaround.jrebel.mustache.model.JrDefaultMustacheFactory;

/**
 * Class for Mustache reloading support
 *
 */
public class Reloader {

  private static final Logger log = LoggerFactory.getLogger("Mustache");

  /**
   * Map of Mustache instances with signatures
   */
  private static final Map<Mustache, DefaultMustacheSignature> mustaches = new IdentityHashMap<Mustache, DefaultMustacheSignature>();

  /**
   * Add a Mustache instance together with its signature to Reloader
   *
   * @param mustache  Mustache instance
   * @param signature Current mustache signature
   */
  public static synchronized void put(Mustache mustache, DefaultMustacheSignature signature) {
    if (mustache == null || signature == null) {
      return;
    }
    // Only the first signature for an instance is kept. Later puts cannot reset its baseline hash.
    if (!mustaches.containsKey(mustache)) {
      log.trace("Adding signature: {} {}", mustache, signature);
      mustaches.put(mustache, signature);
    }
  }

  /**
   * Get a signature for a Mustache instance
   *
   * @param mustache Mustache instance
   *
   * @return DefaultMustacheSignature for the instance or null
   */
  public static synchronized DefaultMustacheSignature get(Mustache mustache) {
    // The map is identity-based, so lookup is by reference, not equals.
    return mustaches.get(mustache);
  }

  /**
   * Conditionally reload a Mustache instance.
   *
   * If the source resource for the instance has changed, it will be reloaded and reparsed to represent
   * the new state.
   *
   * If there has been no change reload will be ignored.
   *
   * @param mustache Mustache instance
   */
  public static void reload(final Mustache mustache) throws Exception {
    try {
      DefaultMustacheSignature signature = get(mustache);
      if (signature == null) {
        log.trace("Ignoring unknown mustache: " + mustache);
        return;
      }
      // hasChanged is rate-limited by the check interval, so most calls return here without
      // reading the resource.
      if (!signature.hasChanged()) {
        return;
      }
      log.infoEcho("Reloading Mustache: " + mustache + " from resource: " + signature.getResource());
      JrDefaultMustacheFactory jrFactory = (JrDefaultMustacheFactory)signature.getFactory();
      Mustache reloadedMustache = jrFactory.compileSilently(signature.getResource());
      // The recompiled state is copied into the existing instance rather than replacing it, so
      // every holder of the old reference sees the new template.
      transplantMustache(mustache, reloadedMustache);
    } catch (Exception e) {
      // Any failure is logged and not rethrown, so the execute call that triggered the reload
      // still runs.
      log.error(e);
    }
  }

  /**
   * Copies the non-static fields declared by DefaultCode and DefaultMustache from the
   * recompiled mustache into the existing instance.
   *
   *
   * @param oldMustache Old mustache instance
   * @param newMustache new (replacement) mustache instance
   *
   * @throws Exception
   */
  //TODO: does this work for other implementations of mustache if introduced
  private static void transplantMustache(Object oldMustache, Object newMustache) throws Exception {
    // getDeclaredFields returns only fields declared by that class itself, so DefaultCode and
    // DefaultMustache are copied in two passes.
    transplantObject(DefaultCode.class, oldMustache, newMustache);
    transplantObject(DefaultMustache.class, oldMustache, newMustache);
  }

  private static void transplantObject(Class klass, Object oldMustache, Object newMustache) throws Exception {
    Field[] fields = klass.getDeclaredFields();
    for (int i = 0; i < fields.length; i++) {
      Field field = fields[i];
      // Static fields are shared by both instances and are skipped.
      if (Modifier.isStatic(field.getModifiers()))
        continue;
      // Needed because the copied fields are not public.
      field.setAccessible(true);
      field.set(oldMustache, field.get(newMustache));
    }
  }
}
