/*
 * Response message whose status, headers and body all live in the builder it wraps; the static
 * factories start a builder with a preset status and build creates the message. Because the
 * builder is held rather than copied, changes made to it after build show in the message.
 */
package net.zenbebex.http;

import java.util.Collections;
import java.util.Map;

import net.zenbebex.content.Content;

public final class HttpRespMsg {
  private final HttpRespMsgBuilder builder;

  public static HttpRespMsgBuilder ok() {
    return new HttpRespMsgBuilder(HttpStatusCode.OK);
  }

  public static HttpRespMsgBuilder created() {
    return new HttpRespMsgBuilder(HttpStatusCode.CREATED);
  }

  public static HttpRespMsgBuilder unauthorized() {
    return new HttpRespMsgBuilder(HttpStatusCode.UNAUTHORIZED);
  }

  public static HttpRespMsgBuilder conflict() {
    return new HttpRespMsgBuilder(HttpStatusCode.CONFLICT);
  }

  public static HttpRespMsgBuilder badRequest() {
    return new HttpRespMsgBuilder(HttpStatusCode.BAD_REQUEST);
  }

  public static HttpRespMsgBuilder gone() {
    return new HttpRespMsgBuilder(HttpStatusCode.GONE);
  }

  public static HttpRespMsgBuilder notImplemented() {
    return new HttpRespMsgBuilder(HttpStatusCode.NOT_IMPLEMENTED);
  }

  public static HttpRespMsgBuilder internalServerError() {
    return new HttpRespMsgBuilder(HttpStatusCode.INTERNAL_SERVER_ERROR);
  }

  public static HttpRespMsgBuilder noContent() {
    return new HttpRespMsgBuilder(HttpStatusCode.NO_CONTENT);
  }

  public static HttpRespMsgBuilder notFound() {
    return new HttpRespMsgBuilder(HttpStatusCode.NOT_FOUND);
  }

  public static HttpRespMsgBuilder tooManyRequests() {
    return new HttpRespMsgBuilder(HttpStatusCode.TOO_MANY_REQUESTS);
  }

  public static HttpRespMsgBuilder unprocessableEntity() {
    return new HttpRespMsgBuilder(HttpStatusCode.UNPROCESSABLE_ENTITY);
  }

  public static HttpRespMsgBuilder newBuilder(int statusCode) {
    return new HttpRespMsgBuilder(statusCode);
  }

  public static HttpRespMsgBuilder newBuilder(HttpStatusCode statusCode) {
    return new HttpRespMsgBuilder(statusCode);
  }

  /**
   * Package-private, so messages come only from HttpRespMsgBuilder.build.
   */
  HttpRespMsg(HttpRespMsgBuilder builder) {
    this.builder = builder;
  }

  public int statusCode() {
    return builder.statusCode();
  }

  public Map<String, String> headers() {
    // Read-only view over the builder's map; the builder can still change it.
    return Collections.unmodifiableMap(builder.headers());
  }

  public String header(String name) {
    // Exact-key lookup in a hash map, so the name's case must match how it was set; an absent name
    // gives null.
    return builder.headers().get(name);
  }

  public Content content() {
    return builder.content();
  }

  public boolean hasContent() {
    // False when no content was set or it was set to null.
    return null != builder.content();
  }

  public boolean hasHeaders() {
    return !builder.headers().isEmpty();
  }
}
