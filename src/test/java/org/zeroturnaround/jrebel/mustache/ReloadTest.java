package org.zeroturnaround.jrebel.mustache;

import static org.junit.Assert.assertEquals;

import com.github.mustachejava.DefaultMustacheFactory;
import com.github.mustachejava.Mustache;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs under the agent with the plug-in and a check interval of 0 (see the pom). */
public class ReloadTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private void write(String name, String text) throws IOException {
    Files.write(new File(folder.getRoot(), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
  }

  private Mustache compile(String name) {
    return new DefaultMustacheFactory(folder.getRoot()).compile(name);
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
    write("page.mustache", "Hello {{name}}: {{> part}} {{#items}}[{{.}}]{{/items}}");
    write("part.mustache", "old part of {{name}}");
    Mustache page = compile("page.mustache");
    assertEquals("Hello World: old part of World [a][b]", render(page));
    write("part.mustache", "new part of {{name}}");
    assertEquals("Hello World: new part of World [a][b]", render(page));
  }
}
