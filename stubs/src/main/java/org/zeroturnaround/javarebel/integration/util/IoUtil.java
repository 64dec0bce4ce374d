/* Stand-in for the host agent's SDK. */
package org.zeroturnaround.javarebel.integration.util;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public class IoUtil {
  /** The reader's characters as UTF-8 bytes; the reader is closed. */
  public static byte[] getBytesAndClose(Reader reader) throws IOException {
    try {
      StringBuilder sb = new StringBuilder();
      char[] buf = new char[4096];
      for (int n; (n = reader.read(buf)) != -1; )
        sb.append(buf, 0, n);
      return sb.toString().getBytes(StandardCharsets.UTF_8);
    } finally {
      reader.close();
    }
  }
}
