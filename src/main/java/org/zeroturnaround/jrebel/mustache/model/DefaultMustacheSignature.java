/*
 * Detects changes to a template resource by keeping an Adler-32 checksum of the content read
 * through the factory, and recomputes it at most once per configured check interval. The
 * constructor records the first checksum and the check time. hasChanged throttles, rehashes and
 * compares. The factory and resource name are exposed so the reloader can recompile the template.
 * Both mutable fields are volatile, but hasChanged itself is not synchronized.
 */
package org.zeroturnaround.jrebel.mustache.model;

import com.github.mustachejava.MustacheFactory;

import java.io.IOException;
import java.io.Reader;
import java.util.zip.Adler32;
import java.util.zip.Checksum;

import org.zeroturnaround.javarebel.ConfigurationFactory;
import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.StopWatch;
import org.zeroturnaround.javarebel.integration.util.IoUtil;
import org.zeroturnaround.javarebel.integration.util.MiscUtil;

public class DefaultMustacheSignature {

  private static final Logger log = LoggerFactory.getLogger("Mustache");

  /**
   * This is compared with System.currentTimeMillis(), so it is treated as milliseconds.
   */
  private static final int CHECK_INTERVAL = ConfigurationFactory.getInstance().getCheckInterval();
  
  private final MustacheFactory factory;

  private final String resource;

  private volatile long resourceHash;
  
  private volatile long lastCheck;

  public DefaultMustacheSignature(MustacheFactory factory, String resource) {
    if (factory == null || resource == null) {
      throw new NullPointerException();
    }
    this.factory = factory;
    this.resource = resource;
    this.lastCheck = System.currentTimeMillis();
    this.resourceHash = calculateResourceHash();
  }

  /**
   * Returns 0 when no reader is available or reading fails. A resource that becomes unreadable
   * therefore counts as changed only if its previous checksum was nonzero.
   */
  private long calculateResourceHash() {
    StopWatch sw = log.createStopWatch("Mustache#hash");
    try {
      Reader r = factory.getReader(resource);
      if (r == null) {
        return 0l;
      }
      Checksum checkFile = new Adler32();
      byte[] bytes = IoUtil.getBytesAndClose(r);
      checkFile.update(bytes, 0, bytes.length);
      return checkFile.getValue();
    }
    catch(IOException e){
      log.info("Hashing '" + resource + "' failed in " + MiscUtil.identityToString(factory), e);
      return 0;
    }
    finally {
      if(sw != null){
        sw.stop();
      }
    }
  }
  
  public MustacheFactory getFactory() {
    return factory;
  }

  public String getResource() {
    return resource;
  }

  public boolean hasChanged() {
    // Example: with a 3000 interval and lastCheck at 10000, calls before 13000 return false, and a
    // call at 13000 rehashes.
    if(lastCheck + CHECK_INTERVAL > System.currentTimeMillis()) {
      return false;
    }
    long oldHash = resourceHash;
    // lastCheck is updated before hashing, so a slow or failed hash still starts a new interval.
    lastCheck = System.currentTimeMillis();
    resourceHash = calculateResourceHash();
    return resourceHash != oldHash;
  }
}
