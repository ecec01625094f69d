/*
 * Read-only view of an HttpResponseBuilder in which every accessor reads the builder at call time.
 * The constructor is package-private, so code outside the package gets a builder from the static
 * newBuilder factories.
 */
package net.zenbebex.http;

import java.util.Collections;
import java.util.Map;

import net.zenbebex.content.Content;

public final class HttpResponseMessage {
  private final HttpResponseBuilder builder;
  
  public final static HttpResponseBuilder newBuilder(int statusCode) { return new HttpResponseBuilder(statusCode); }
  
  public final static HttpResponseBuilder newBuilder(HttpStatusCode statusCode) { return new HttpResponseBuilder(statusCode); }
  
  HttpResponseMessage(HttpResponseBuilder builder) { this.builder = builder; }

  /**
   * 
   * @return HTTP статус.
   */
  public final int statusCode() { return builder.statusCode(); }
  
  /**
   * Returns an unmodifiable view, not a copy, so headers added to the builder later show up in it.
   */
  public final Map<String, String> headers() { return Collections.unmodifiableMap(builder.headers()); }
  
  /**
   * Case-sensitive lookup that returns null when the name is absent.
   */
  public final String header(String name) { return builder.headers().get(name); }
  
  /**
   * 
   * @return содержимое.
   */
  public final Content content() { return builder.content(); }
  
  public final boolean hasContent() { return (null != builder.content()); }
  
}
