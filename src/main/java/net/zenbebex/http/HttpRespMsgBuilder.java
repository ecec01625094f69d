/*
 * Collects status, headers and body for a response; the status is fixed at construction and the
 * rest is set through chained calls.
 */
package net.zenbebex.http;

import java.util.HashMap;
import java.util.Map;

import net.zenbebex.content.Content;
import net.zenbebex.content.JsonContent;
import net.zenbebex.json.JsonType;

public final class HttpRespMsgBuilder {
  private final int statusCode;
  private final Map<String, String> headers = new HashMap<>();
  private Content content;

  public HttpRespMsgBuilder(HttpStatusCode statusCode) {
    // The enum is converted with toInt, so both constructors store a plain int.
    this(statusCode.toInt());
  }

  HttpRespMsgBuilder(int statusCode) {
    this.statusCode = statusCode;
  }

  int statusCode() {
    return statusCode;
  }

  Map<String, String> headers() {
    return headers;
  }

  public HttpRespMsgBuilder header(String name, String value) {
    // A repeated name overwrites the previous value, as does putAll for each entry.
    this.headers.put(name, value);
    return this;
  }

  public HttpRespMsgBuilder headers(Map<String, String> values) {
    this.headers.putAll(values);
    return this;
  }

  Content content() {
    return content;
  }

  public HttpRespMsgBuilder content(Content value) {
    this.content = value;
    return this;
  }

  public HttpRespMsgBuilder content(JsonType value) {
    return content(new JsonContent(value));
  }

  public HttpRespMsg build() {
    // The message shares this builder, so later setter calls also change messages already built.
    return new HttpRespMsg(this);
  }
}
