/*
 * Collects the status code, headers and body of a response through fluent setters. build() passes
 * the builder itself to the message rather than a copy, so changing the builder afterwards changes
 * every message it has built. Headers are kept by exact name, so setting a name again overwrites
 * its value.
 */
package net.zenbebex.http;

import java.util.HashMap;
import java.util.Map;

import net.zenbebex.content.Content;
import net.zenbebex.content.JsonContent;
import net.zenbebex.json.JsonType;

public final class HttpResponseBuilder {
  private final int statusCode;
  
  private final Map<String, String> headers = new HashMap<>();
  
  private Content content;
 
  public HttpResponseBuilder(HttpStatusCode statusCode) { this(statusCode.toInt()); }
  
  /**
   * Accepts any int with no range check; newBuilder(int) reaches this constructor.
   */
  HttpResponseBuilder(int statusCode) { this.statusCode = statusCode; }

  /**
   * 
   * @return HTTP статус.
   */
  final int statusCode() { return statusCode; }
  
  final Map<String, String> headers() { return headers; }
  
  public final HttpResponseBuilder header(String name, String value) {
    headers.put(name, value);
    
    return this;
  }
  
  /**
   * Names already present are overwritten by the values in the given map.
   */
  public final HttpResponseBuilder headers(Map<String, String> values) {
    headers.putAll(values);
    
    return this;
  }
  
  /**
   * 
   * @return содержимое.
   */
  final Content content() { return content; }
  
  public final HttpResponseBuilder content(Content value) {
    content = value;
    
    return this;
  }

  public final HttpResponseBuilder content(JsonType value) { return content(new JsonContent(value)); }
  
  /**
   * Each call returns a new message that shares this same builder.
   */
  public HttpResponseMessage build() { return new HttpResponseMessage(this); }
  
}
