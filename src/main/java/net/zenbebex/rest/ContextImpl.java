/*
 * Implements Context either over a live servlet request or over method, content, parameter and
 * header values passed in directly. The servlet constructor reads the body into Content at once,
 * while headers and single parameters are still looked up on the request at call time. All log
 * calls write into the one LogBuilder passed in, which DispatcherServlet later builds into the
 * request's log line. The credential stays null until credential(Credential) is called after
 * authentication.
 */
package net.zenbebex.rest;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.zenbebex.Kut3NetException;
import net.zenbebex.auth.Credential;
import net.zenbebex.content.Content;
import net.zenbebex.http.HttpMethod;
import net.zenbebex.json.JsonType;
import net.zenbebex.logging.LogBuilder;

/**
 * Functions provides to Handler.
 */
public final class ContextImpl implements Context {
  private final LogBuilder logBuilder;
  private final UriPattern uriPattern;
  private final HttpServletRequest servletReq;
  private final HttpMethod method;
  private final Content content;
  private final Map<String, String[]> params;
  private final Map<String, String> headers;
  /**
   * The only mutable field; null until credential(Credential) sets it.
   */
  private Credential credential;
  
  public ContextImpl(UriPattern uriPattern, HttpServletRequest servletRequest
    , LogBuilder logBuilder) {
    this.logBuilder = logBuilder;
    this.uriPattern = uriPattern;
    this.servletReq = servletRequest;
    // HttpMethod.valueOf throws IllegalArgumentException when the method name has no matching
    // constant.
    method = HttpMethod.valueOf(servletRequest.getMethod());
    params = servletRequest.getParameterMap();
    // The request body stream is read here, once; I/O failures are wrapped in Kut3NetException.
    try {
      content = Content.fromInputStream(servletRequest.getInputStream()
        , servletRequest.getHeader("Content-Type"));
    } catch (IOException ioEx) {
      throw new Kut3NetException(ioEx);
    }

    // No header map is kept on the servlet path, because header() asks servletReq directly.
    this.headers = null;
  }
  
  public ContextImpl(UriPattern uriPattern, HttpMethod method, Content content
    , Map<String, String[]> params, Map<String, String> headers, LogBuilder logBuilder) {
    this.logBuilder = logBuilder;
    this.uriPattern = uriPattern;
    servletReq = null;   
    this.method = method;
    this.content = content;
    this.params = params;
    this.headers = headers;
  }

  @Override
  public HttpMethod method() {
    return method;
  }
    
  @Override
  public String requestParam(String paramName) {
    // Returns only the first value of a repeated parameter, and null when the parameter is missing
    // or has no values.
    String[] vs = params.get(paramName);
    if (null == vs || 0 == vs.length) {
      return null;
    }
      
    return vs[0];
  }

  @Override
  public String header(String headerName) {
    if (null != servletReq) {
      return servletReq.getHeader(headerName);
    }
    // Without a servlet request, a null or empty map gives null, the same as a missing header.
    if (null != headers && !headers.isEmpty()) {
      return headers.get(headerName);
    }

    return null;
  }
    
  @Override
  public Content requestContent() {
    // Attaches this context to the content on first access only, so a context already set is not
    // replaced.
    if (null != content && null == content.context()) {
      content.context(this);
    }

    return content;
  }
        
  @Override
  public UriPattern uriPattern() {
    return uriPattern;
  }
    
  @Override
  public String param(String name) {
    // On the servlet path getParameter is used, which also returns the first value of a repeated
    // parameter.
    return null == servletReq ? requestParam(name) : servletReq.getParameter(name);
  }

  @Override
  public Credential credential() {
    return credential;
  }

  @Override
  public Context log(String name, String value) {
    // The log methods return this so calls can be chained.
    logBuilder.log(name, value);
    return this;
  }

  @Override
  public Context logError(String value) {
    // Errors are stored under the fixed key "error", which repeated calls reuse.
    logBuilder.log("error", value);
    return this;
  }

  @Override
  public Context logStep(String stepName, LogBuilder log) {
    logBuilder.log(stepName, log);
    return this;
  }

  @Override
  public Context log(String name, JsonType value) {
    logBuilder.log(name, value);
    return this;
  }

  public void credential(Credential value) {
    this.credential = value;
  }
}
