import com.github.mustachejava.DefaultMustacheFactory;
import com.github.mustachejava.Mustache;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Example app: renders a template from a folder to the console, and renders the same Mustache
 * again each time Enter is pressed. Usage: RenderLoop <folder> <template>
 */
public class RenderLoop {

  public static void main(String[] args) throws Exception {
    Mustache mustache = new DefaultMustacheFactory(new File(args[0])).compile(args[1]);
    Map<String, Object> scope = new HashMap<String, Object>();
    scope.put("name", "World");
    scope.put("items", Arrays.asList("one", "two", "three"));
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    Writer out = new OutputStreamWriter(System.out);
    do {
      mustache.execute(out, scope).flush();
      System.out.println("-- edit the templates, then press Enter to render again (Ctrl-D quits) --");
    } while (in.readLine() != null);
  }
}
