/*
 * Stores each value URL-encoded as UTF-8 in a hash map, so a repeated name keeps only its last
 * value and a null value is ignored.
 */
package net.zenbebex.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.zenbebex.Kut3NetException;

class FormBuilderImpl implements FormBuilder {
  private final Map<String, String> data = new HashMap<>();

  @Override
  public FormBuilder set(String name, String value) {
    if (null != value) {
      try {
        data.put(name, URLEncoder.encode(value, "UTF-8"));
      } catch (UnsupportedEncodingException ex) {
        throw new Kut3NetException(ex);
      }
    }
    return this;
  }

  @Override
  public Form build() {
    // The built form wraps a read-only view of this same map, so later set calls remain visible
    // through it.
    return new FormImpl(Collections.unmodifiableMap(data));
  }
}
