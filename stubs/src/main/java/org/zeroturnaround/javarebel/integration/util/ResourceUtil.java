/* Stand-in for the host agent's SDK. */
package org.zeroturnaround.javarebel.integration.util;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import org.zeroturnaround.javarebel.Resource;

public class ResourceUtil {
  /** A resource whose lastModified() is the URL's, or 0 when it cannot be read. */
  public static Resource asResource(final URL url) {
    return new Resource() {
      public long lastModified() {
        try {
          URLConnection connection = url.openConnection();
          connection.setUseCaches(false);
          long time = connection.getLastModified();
          connection.getInputStream().close();
          return time;
        } catch (IOException e) {
          return 0;
        }
      }
    };
  }
}
