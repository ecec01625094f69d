/*
 * Mutable outgoing request: method and URL are fixed at construction, while headers and content
 * are set through chained calls that return this same instance. Headers are kept in a list, so
 * order is preserved and repeated names, such as two Authorization calls, produce separate
 * entries.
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

public class HttpReqMsg {
  private final HttpMethod method;
  private final String url;
  private final List<HttpHeader> headers = new ArrayList<>();
  private Content content;

  public HttpReqMsg(HttpMethod method, String url) {
    this.method = method;
    this.url = url;
  }

  /**
   * Without an explicit method the request is a GET.
   */
  public HttpReqMsg(String url) {
    this(HttpMethod.GET, url);
  }

  public final HttpMethod method() {
    return method;
  }

  public final String url() {
    return url;
  }

  public final HttpReqMsg header(HttpHeader value) {
    headers.add(value);
    return this;
  }

  public final HttpReqMsg header(String name, String value) {
    headers.add(new HttpHeader(name, value));
    return this;
  }

  public final HttpReqMsg id(String value) {
    headers.add(new HttpHeader(HttpHeader.X_REQUEST_ID, value));
    return this;
  }

  public final HttpReqMsg basicAuth(String user, String password) {
    // Encodes user:password in the platform charset; user u and password p give "Basic dTpw".
    headers.add(new HttpHeader(
        HttpHeader.AUTHORIZATION,
        "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(Charset.defaultCharset()))
    ));
    return this;
  }

  public final HttpReqMsg kut3Auth(String userId) {
    headers.add(new HttpHeader(HttpHeader.AUTHORIZATION, "KUT3 " + userId));
    return this;
  }

  public final HttpReqMsg authorization(String value) {
    headers.add(new HttpHeader(HttpHeader.AUTHORIZATION, value));
    return this;
  }

  public final HttpReqMsg apiKey(String value) {
    headers.add(new HttpHeader(HttpHeader.X_API_KEY, value));
    return this;
  }

  /**
   * Content replaces any earlier body; the overloads below wrap JSON or a form before delegating
   * here.
   */
  public final HttpReqMsg content(Content value) {
    content = value;
    return this;
  }

  public final HttpReqMsg content(JsonType value) {
    return content(new JsonContent(value));
  }

  public final HttpReqMsg content(Form form) {
    // The form is encoded with the platform default charset.
    return content(new FormUrlEncodedContent(form));
  }

  public final Content content() {
    return content;
  }

  public final void forEachHeader(Consumer<HttpHeader> headerConsumer) {
    headers.forEach(headerConsumer);
  }

}
