/*
 * Describes an outgoing HTTP request as a fixed method and URL, an ordered list of headers and an
 * optional body. Every header helper goes through header(HttpHeader), which appends and never
 * replaces, so calling basicAuth and then authorization leaves two Authorization headers. Callers
 * read headers back only through forEachHeader, in the order they were added.
 */
package net.zenbebex.http;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.Consumer;

import net.zenbebex.content.Content;
import net.zenbebex.content.JsonContent;
import net.zenbebex.json.JsonType;

public class HttpRequestMessage {
  private final HttpMethod method;
  
  private final String url;
  
  private final List<HttpHeader> headers = new ArrayList<>();
  
  private Content content;
  
  public HttpRequestMessage(HttpMethod method, String url) {
    this.method = method;
    this.url = url;
  }

  /**
   * Uses GET when no method is given.
   */
  public HttpRequestMessage(String url) {
    this(HttpMethod.GET, url);
  }
  
  /**
   * 
   * @return метод.
   */
  public final HttpMethod method() { return method; }
  
  /**
   * 
   * @return url (контекст).
   */
  public final String url() { return url; }


  public final HttpRequestMessage header(HttpHeader value) {
  	headers.add(value);
  	
  	return this;
  }
  
  public final HttpRequestMessage header(String name, String value) { return header(new HttpHeader(name, value)); }
  
  public final HttpRequestMessage id(String value) { return header("X-Request-ID", value); }
  
  /**
   * The user and password are joined with a colon and Base64-encoded in the platform default
   * charset, so for user "a" and password "b", "a:b" becomes "Basic YTpi"; non-ASCII input encodes
   * differently on different JVMs.
   */
  public final HttpRequestMessage basicAuth(String user, String password) {
  	String credentials = user + ":" + password;
  	
  	return header("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(Charset.defaultCharset())));
  }
  
  public final HttpRequestMessage kut3Auth(String userId) { return header("Authorization", "KUT3 " + userId); }
  
  public final HttpRequestMessage authorization(String value) { return header("Authorization", value); }
  
  public final HttpRequestMessage apiKey(String value) { return header("X-API-Key", value); }
  
  /**
   * Replaces any earlier body; passing null clears it.
   */
  public final HttpRequestMessage content(Content value) {
  	content = value;
  	
  	return this;
  }
  
  public final HttpRequestMessage content(JsonType value) { return content(new JsonContent(value)); }
  
  public final Content content() { return content; }
  
  /**
   * The consumer sees every header, duplicates included, in insertion order.
   */
  public final void forEachHeader(Consumer<HttpHeader> headerConsumer) { headers.forEach(headerConsumer); }

}
