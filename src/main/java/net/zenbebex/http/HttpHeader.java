/*
 * Immutable header name/value pair plus the names of the headers this package uses; toString
 * renders the wire form, so name ETag and value abc give "ETag: abc".
 */
package net.zenbebex.http;

public final class HttpHeader {
  public static final String AUTHORIZATION = "Authorization";
  public static final String IF_MATCH = "If-Match";
  public static final String CONTENT_TYPE = "Content-Type";
  public static final String LOCATION = "Location";
  public static final String WWW_AUTHENTICATE = "WWW-Authenticate";
  public static final String E_TAG = "ETag";
  public static final String X_API_KEY = "X-API-Key";
  public static final String X_PARTNER = "X-Partner";
  public static final String X_REQUEST_ID = "X-Request-ID";
  public static final String X_SIGNATURE = "X-Signature";
  /**
   * Neither field is checked, so a null value renders as "null".
   */
  private final String name;
  private final String value;

  public HttpHeader(String name, String value) {
    this.name = name;
    this.value = value;
  }

  public final String name() {
    return name;
  }

  public final String value() {
    return value;
  }

  @Override
  public String toString() {
    return name + ": " + value;
  }
}
