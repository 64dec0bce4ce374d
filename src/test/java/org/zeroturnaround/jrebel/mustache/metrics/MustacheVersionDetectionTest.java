package org.zeroturnaround.jrebel.mustache.metrics;

import static org.junit.Assert.assertEquals;

import com.github.mustachejava.DefaultMustacheFactory;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** Runs in a JVM of its own (see the pom), so no factory was made before this test. */
public class MustacheVersionDetectionTest {

  @Test
  public void reportsTheVersionOnceForTwoFactories() {
    PrintStream console = System.err;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setErr(new PrintStream(out, true));
    try {
      new DefaultMustacheFactory();
      new DefaultMustacheFactory("templates");
    } finally {
      System.setErr(console);
    }
    assertEquals("[Mustache] mustache.java version: 0.8.17" + System.lineSeparator(), out.toString());
  }
}
