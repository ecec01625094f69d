/*
 * Request-side view given to handlers: method, parsed URI, parameters, headers, content and caller
 * credential, plus methods that add entries to the request's log.
 */
package net.zenbebex.rest;

import net.zenbebex.auth.Credential;
import net.zenbebex.content.Content;
import net.zenbebex.http.HttpMethod;
import net.zenbebex.json.JsonType;
import net.zenbebex.logging.LogBuilder;

public interface Context {
  HttpMethod method();
    
  UriPattern uriPattern();
    
  String param(final String name);

  String header(final String headerName);
  
  /**
   * Null whenever header returns null for X-Request-ID; BaseAPI then skips logging it.
   */
  default String requestId() {
    return header("X-Request-ID");
  }
    
  Credential credential();
    
  String requestParam(final String paramName);
    
  Content requestContent();
    
  Context log(final String name, final String value);

  /**
   * Implementations that cannot log JSON values inherit this throwing default.
   */
  default Context log(final String name, final JsonType value) {
    throw new UnsupportedOperationException();
  }

  Context logStep(final String stepName, final LogBuilder log);

  /**
   * Registers the new builder under stepName through logStep before returning it, so the caller
   * fills it in afterwards.
   */
  default LogBuilder newStep(final String stepName) {
    LogBuilder lb = LogBuilder.newInstance();
    logStep(stepName, lb);
    return lb;
  }
    
  Context logError(final String value);
}
