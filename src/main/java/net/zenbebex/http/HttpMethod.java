package net.zenbebex.http;

/**
 * Represents the HTTP method.
 */
public enum HttpMethod {
  /**
   * Only these four methods are modeled.
   */
  GET,
  POST,
  PUT,
  DELETE
}
