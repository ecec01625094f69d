/*
 * Routes a request to doPost, doGet, doPut or doDelete by its HTTP method. Each defaults to a
 * not-implemented response, so subclasses override only the methods they serve.
 */
package net.zenbebex.rest;

import java.io.IOException;

import net.zenbebex.http.HttpRespMsg;

public abstract class BaseHandler implements Handler {
  @Override
  public HttpRespMsg handle(Context ctx) throws IOException {
    // Read before the switch only to build the exception message.
    UriPattern uriPattern = ctx.uriPattern();
    switch (ctx.method()) {
      case POST:
        return doPost(ctx);
      case GET:
        return doGet(ctx);
      case PUT:
        return doPut(ctx);
      case DELETE:
        return doDelete(ctx);
    }

    // Reached for any other method constant; the message holds the method name followed by the
    // resource type.
    throw new UnsupportedOperationException(ctx.method().name() + ' '
      + uriPattern.resourceType() + " unsupported");
  }

  protected HttpRespMsg doGet(final Context ctx) {
    return responseNotImplemented();
  }

  protected HttpRespMsg doDelete(final Context ctx) {
    return responseNotImplemented();
  }

  protected HttpRespMsg doPut(final Context ctx) {
    return responseNotImplemented();
  }

  protected HttpRespMsg doPost(final Context ctx) {
    return responseNotImplemented();
  }
}
