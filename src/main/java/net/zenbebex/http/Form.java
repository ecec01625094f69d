/*
 * Parses and represents URL-encoded form data: from splits the string on ampersands and each pair
 * on equals signs, decoding values before handing them to a builder.
 */
package net.zenbebex.http;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BiConsumer;

import net.zenbebex.Kut3NetException;
import net.zenbebex.util.Strings;

public interface Form {
  public static FormBuilder newBuilder() {
    return new FormBuilderImpl();
  }

  public static Form from(String encoded) {
    FormBuilder fb = Form.newBuilder();
    if (!Strings.isNullOrBlank(encoded)) {
      String[] ps = encoded.split("&");
      // A string of only ampersands splits into no parts, leaving the form empty.
      if (ps.length > 0) {
        for (String p : ps) {
          // A pair without a value, or with an empty one as in "a=" since split drops trailing
          // empties, becomes an empty string; more than one equals sign throws. Names are not
          // decoded.
          String[] kv = p.split("=");
          switch (kv.length) {
            case 1:
              fb.set(kv[0], "");
              break;
            case 2:
              fb.set(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
              break;
            default:
              throw new Kut3NetException("Invalid form data");
          }
        }
      }
    }
    return fb.build();
  }

  String getString(String name);

  void foreach(BiConsumer<String, String> action);

  String asString();
}
