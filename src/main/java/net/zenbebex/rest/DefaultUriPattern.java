/*
 * Splits a request path into version, resource type, optional resource ID and optional property
 * name; the private constructor leaves parse as the only way to get an instance.
 */
package net.zenbebex.rest;

import net.zenbebex.http.HttpMethod;

final class DefaultUriPattern implements UriPattern {
  private HttpMethod method;
  private String version;
  private String resourceType;
  private String resourceId;
  private String propertyName;

  private DefaultUriPattern() {

  }

  public static UriPattern parse(HttpMethod method, String uri) {
    // Drops the first character, expected to be "/": "/v1/users/42/name" gives v1, users, 42 and
    // name. Segments after the fourth are ignored, fewer than two segments throw, and split drops
    // trailing empty strings, so "/v1/users/" yields two parts.
    String[] parts = uri.substring(1).split("/");
    if (parts.length < 2) {
      throw new UnsupportedOperationException("Unsupported uri pattern: " + uri);
    }

    DefaultUriPattern p = new DefaultUriPattern();
    p.version = parts[0];
    p.resourceType = parts[1];

    if (parts.length > 2) {
      p.resourceId = parts[2];
    }
    if (parts.length > 3) {
      p.propertyName = parts[3];
    }

    p.method = method;

    return p;
  }

  @Override
  public String resourceType() {
    return resourceType;
  }

  @Override
  public String resourceId() {
    return resourceId;
  }

  @Override
  public String version() {
    return version;
  }

  @Override
  public String propertyName() {
    return propertyName;
  }
}
