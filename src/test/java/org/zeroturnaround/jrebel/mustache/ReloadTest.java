/*
 * Writes templates into a temporary folder, compiles page.mustache once with a factory rooted
 * there, and renders it with a fixed scope. Each test then edits, breaks or deletes files on disk
 * and renders the same Mustache object again, expecting the latest good text without any recompile
 * call of its own. The last test calls Reloader directly and compares the identity of the compiled
 * code arrays to see whether a recompile happened.
 */
package org.zeroturnaround.jrebel.mustache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.github.mustachejava.Code;
import com.github.mustachejava.DefaultMustacheFactory;
import com.github.mustachejava.Mustache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.zeroturnaround.jrebel.mustache.model.MustacheMap;
import org.zeroturnaround.jrebel.mustache.model.VanillaMustacheSignature;

/** Runs under the agent with the plug-in and a check interval of 0 (see the pom). */
public class ReloadTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private void write(String name, String text) throws IOException {
    // With no options, Files.write creates the file or truncates it, so a second call replaces the
    // template in place.
    Files.write(new File(folder.getRoot(), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
  }

  /**
   * With the scope from render this gives "Hello World [a][b]": the section repeats once per item,
   * and {{.}} is the item itself.
   */
  private static final String HELLO = "Hello {{name}} {{#items}}[{{.}}]{{/items}}";

  /** page.mustache from the given source, compiled and rendered a first time. */
  private Mustache page(String source, String rendered) throws IOException {
    write("page.mustache", source);
    Mustache page = new DefaultMustacheFactory(folder.getRoot()).compile("page.mustache");
    // Checking the first render makes sure that later differences come from the edits.
    assertEquals(rendered, render(page));
    return page;
  }

  private static String render(Mustache mustache) {
    Map<String, Object> scope = new HashMap<String, Object>();
    scope.put("name", "World");
    scope.put("items", Arrays.asList("a", "b"));
    StringWriter out = new StringWriter();
    mustache.execute(out, scope);
    return out.toString();
  }

  @Test
  public void editedPartialShowsOnNextRender() throws IOException {
    // The partial is written before the page is compiled, so the first render already includes it.
    write("part.mustache", "old part of {{name}}");
    Mustache page = page("Hello {{name}}: {{> part}} {{#items}}[{{.}}]{{/items}}", "Hello World: old part of World [a][b]");
    write("part.mustache", "new part of {{name}}");
    assertEquals("Hello World: new part of World [a][b]", render(page));
  }

  @Test
  public void editedTemplateShowsOnNextRenderAndInIdentity() throws IOException {
    Mustache page = page(HELLO, "Hello World [a][b]");
    write("page.mustache", "Bye {{name}} {{#items}}<{{.}}>{{/items}}");
    assertEquals("Bye World <a><b>", render(page));
    StringWriter source = new StringWriter();
    // identity writes the template source back, so this shows that the compiled codes were
    // replaced, not only the output.
    page.identity(source);
    assertEquals("Bye {{name}} {{#items}}<{{.}}>{{/items}}", source.toString());
  }

  @Test
  public void brokenEditIsLoggedAndLastGoodTemplateRendersUntilMended() throws IOException {
    Mustache page = page(HELLO, "Hello World [a][b]");
    // An unclosed section, so compiling this text fails.
    write("page.mustache", "Broken {{#items}}");
    PrintStream console = System.err;
    ByteArrayOutputStream log = new ByteArrayOutputStream();
    System.setErr(new PrintStream(log, true));
    try {
      assertEquals("Hello World [a][b]", render(page));
    } finally {
      // Restored in finally so that a failing assertion does not leave System.err redirected for
      // later tests.
      System.setErr(console);
    }
    assertTrue(log.toString(), log.toString().contains("MustacheException"));
    write("page.mustache", "Mended {{name}} {{#items}}({{.}}){{/items}}");
    // Once the file compiles again, the new text replaces the last good one.
    assertEquals("Mended World (a)(b)", render(page));
  }

  @Test
  public void deletedTemplateKeepsLastGoodTemplate() throws IOException {
    Mustache page = page(HELLO, "Hello World [a][b]");
    new File(folder.getRoot(), "page.mustache").delete();
    assertEquals("Hello World [a][b]", render(page));
  }

  /** reload/Reloader with a timestamp signature: one edit recompiles once, not on every later check. */
  @Test
  public void timestampSignatureRecompilesOnlyAfterAnEdit() throws Exception {
    Mustache page = page(HELLO, "Hello World [a][b]");
    // A loader whose class path is the temporary folder, so it can see page.mustache as a
    // resource.
    URLClassLoader loader = new URLClassLoader(new URL[]{folder.getRoot().toURI().toURL()});
    MustacheMap.put(page, new VanillaMustacheSignature(new DefaultMustacheFactory(folder.getRoot()), "page.mustache", loader));
    Code[] codes = page.getCodes();
    File file = new File(folder.getRoot(), "page.mustache");
    // Moving the time back 10000 ms gives a timestamp that differs from the one seen at compile,
    // even on file systems that keep whole seconds. The text is left unchanged.
    assertTrue(file.setLastModified(file.lastModified() - 10000));
    org.zeroturnaround.jrebel.mustache.reload.Reloader.reload(page);
    // A new array means that the edit caused a recompile.
    assertNotSame(codes, page.getCodes());
    codes = page.getCodes();
    org.zeroturnaround.jrebel.mustache.reload.Reloader.reload(page);
    // With no edit since the last reload, the same array is kept, so the second reload did not
    // recompile.
    assertSame(codes, page.getCodes());
  }
}
