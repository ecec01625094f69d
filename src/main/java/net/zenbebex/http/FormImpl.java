package net.zenbebex.http;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

/**
 * Holds the URL-encoded values of FormBuilderImpl; getString and foreach give them decoded, as
 * they were set.
 */
class FormImpl implements Form {
  private final Map<String, String> data;

  FormImpl(Map<String, String> data) {
    this.data = data;
  }

  @Override
  public String getString(String name) {
    String v = data.get(name);
    return null == v ? null : URLDecoder.decode(v, StandardCharsets.UTF_8);
  }

  @Override
  public void foreach(BiConsumer<String, String> action) {
    data.keySet().forEach(n -> action.accept(n, getString(n)));
  }

  /**
   * name=value pairs joined by "&", values URL-encoded.
   */
  @Override
  public String asString() {
    return data.entrySet().stream()
        .map(e -> e.getKey() + '=' + e.getValue())
        .collect(Collectors.joining("&"));
  }
}
