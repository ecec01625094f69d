/*
 * Pairs each status that responses are built with to its numeric code. toInt gives that number,
 * e.g. 422 for UNPROCESSABLE_ENTITY.
 */
package net.zenbebex.http;

/**
 * The HTTP status codes that responses are built with.
 */
public enum HttpStatusCode {
  OK(200),
  CREATED(201),
  NO_CONTENT(204),
  BAD_REQUEST(400),
  UNAUTHORIZED(401),
  FORBIDDEN(403),
  NOT_FOUND(404),
  METHOD_NOT_ALLOWED(405),
  CONFLICT(409),
  GONE(410),
  UNPROCESSABLE_ENTITY(422),
  TOO_MANY_REQUESTS(429),
  INTERNAL_SERVER_ERROR(500),
  NOT_IMPLEMENTED(501);

  private final int code;

  HttpStatusCode(int code) {
    this.code = code;
  }

  public int toInt() {
    return code;
  }
}
