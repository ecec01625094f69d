/*
 * Fixes the POST flow for API handlers: record the request ID, validate the request content, then
 * handle it, giving each step its own log section.
 */
package net.zenbebex.rest;

import net.zenbebex.content.Content;
import net.zenbebex.http.HttpRespMsg;
import net.zenbebex.logging.LogBuilder;

/**
 * Common methods of all API.
 */
public abstract class BaseAPI extends BaseHandler {
  @Override
  protected final HttpRespMsg doPost(final Context ctx) {
    final String reqId = ctx.requestId();
    if (null != reqId) {
      ctx.log("requestId", reqId);
    }
        
    final Content content = ctx.requestContent();
    // A non-null response from validation is returned as-is, and handlePost is skipped.
    HttpRespMsg err = validateDoPost(content, ctx.newStep("validateDoPost"));
    if (null != err) {
      return err;
    }

    return handlePost(content, ctx.newStep("handlePost"));
  }

  protected HttpRespMsg validateDoPost(Content content, LogBuilder logBuilder) {
    return null;
  }
  
  protected HttpRespMsg handlePost(Content content, LogBuilder logBuilder) {
    return responseNotImplemented();
  }
}
