/*
 * Serves every HTTP request through one pipeline: parse the URI, look up a handler, wrap the
 * request in a ContextImpl, pick and check the authentication scheme, run the handler and write
 * its response. Every exit path goes through response, which writes status, headers and body and
 * then emits one log line per request from the shared LogBuilder. A missing resource type, handler
 * or scheme gives 400, failed authentication gives 401, and a null handler result or any
 * RuntimeException or Error gives 500.
 */
package net.zenbebex.rest;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.zenbebex.ResultCode;
import net.zenbebex.app.MainApplication;
import net.zenbebex.auth.AuthScheme;
import net.zenbebex.auth.AuthSchemes;
import net.zenbebex.content.Content;
import net.zenbebex.http.HttpRespMsg;
import net.zenbebex.logging.LogBuilder;
import net.zenbebex.util.Strings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DispatcherServlet extends HttpServlet {
  private static final Logger LOGGER
    = LoggerFactory.getLogger(DispatcherServlet.class);
  
  /**
   * Overriding service instead of doGet and the others sends every method through this pipeline;
   * an IOException from the handler or the output stream propagates to the container.
   */
  @Override
  protected void service(final HttpServletRequest req, final HttpServletResponse resp)
    throws ServletException, IOException {
    LogBuilder logBuilder = newLogger().log("method", req.getMethod());

    try {
      UriPattern up = UriPattern.from(req.getRequestURI());
      if (Strings.isNullOrBlank(up.resourceType())) {
        logBuilder.log("resourceType", "nullOrBlank");
        response(HttpRespMsg.badRequest().build(), resp, logBuilder, false);
        return;
      }

      logBuilder.log("resourceVer", up.version())
        .log("resourceType", up.resourceType());

      if (null != up.resourceId()) {
        logBuilder.log("resourceId", up.resourceId());
      }

      if (null != up.propertyName()) {
        logBuilder.log("propertyName", up.propertyName());
      }

      //尋找handler
      Handler handler = UriHandlerManager.INSTANCE.get(up);
      if (null == handler) {
        logBuilder.log("handler", "null");
        response(HttpRespMsg.badRequest().build(), resp, logBuilder, false);
        return;
      }

      logBuilder.log("handler", handler.getClass().getCanonicalName());

      // Building the context reads the request body, so requests rejected above never have their
      // body read.
      ContextImpl ctx = new ContextImpl(up, req, logBuilder);

      //解析認證方法
      final AuthScheme authScheme = AuthSchemes.INSTANCE.getScheme(ctx, logBuilder);
      if (null == authScheme) {
        response(HttpRespMsg.badRequest().build(), resp, logBuilder, false);
        return;
      }

      //驗證認證訊息
      LogBuilder validateAuthLog = logBuilder.newSection("validateAuth");
      // The handler supplies its own validator, so the authentication rules can differ per
      // handler.
      ResultCode validateAuthRetCode
        = authScheme.validate(handler.authValidator(), validateAuthLog);
      if (ResultCode.SUCCESS != validateAuthRetCode) {
        response(HttpRespMsg.unauthorized().build(), resp, logBuilder, false);
        return;
      }

      // Logged before the credential is handed to the context, where the handler reads it through
      // credential().
      logBuilder.log("callerCode", authScheme.credential().userName());
            
      //提供給Request handler使用
      ctx.credential(authScheme.credential());

      HttpRespMsg hrm = handler.handle(ctx);
      if (null == hrm) {
        logBuilder.log("respMsgBuilder", "null");
        response(HttpRespMsg.internalServerError().build(), resp, logBuilder, false);
        return;
      }
            
      // The response body is logged only for handlers that opt in through isRespContentLogged.
      response(hrm, resp, logBuilder, handler.isRespContentLogged());
    } catch (RuntimeException | Error t) {
      logBuilder.log(t);
      response(HttpRespMsg.internalServerError().build(), resp, logBuilder, false);
    }
  }
    
  /**
   * Each request gets a fresh builder seeded with its start time and the module name.
   */
  private LogBuilder newLogger() {
    return LogBuilder
      .newInstance()
      .log("startTime", System.currentTimeMillis())
      .log("module", MainApplication.name());
  }
    
  /**
   * Headers are set before the body is written, because a servlet response commits its headers
   * once output starts.
   */
  private void response(HttpRespMsg hrm, HttpServletResponse resp
    , LogBuilder logBuilder, boolean logRespContent) throws IOException {
    resp.setStatus(hrm.statusCode());
    if (hrm.hasHeaders()) {
      hrm.headers().forEach((n, v) -> resp.setHeader(n, v));
    }

    if (hrm.hasContent()) {
      final Content content = hrm.content();
      resp.setHeader("Content-Type", content.type().asHttpHeaderValue());

      if (logRespContent) {
        // The body is logged only when its type name is exactly "application/json" and the caller
        // allowed logging.
        if ("application/json".equals(content.type().name())) {
          logBuilder.log("respContent", content.asJsonType());
        }
      }

      // The whole body is serialized into memory before it is written.
      byte[] cd = content.toByteArray();
      resp.getOutputStream().write(cd, 0, cd.length);
    }
    
    writeLog(hrm, logBuilder);
  }
    
  /**
   * Status and end time are added last, so endTime minus the startTime from newLogger is the
   * request duration; for example, 1000 and 1250 give 250 ms.
   */
  private void writeLog(HttpRespMsg hrm, LogBuilder logBuilder) {
    logBuilder
      .log("httpStatCode", hrm.statusCode())
      .log("endTime", System.currentTimeMillis());
        
    String log = logBuilder.build();        
    // If the application log writer fails, the built line is sent to SLF4J at error level instead,
    // so it is not lost.
    try {
      MainApplication.logWriter().write(log);
    } catch (RuntimeException | Error t) {
      LOGGER.error(log);
    }
  }
}
