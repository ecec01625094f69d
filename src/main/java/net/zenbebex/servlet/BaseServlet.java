/*
 * Runs every HTTP request through one flow: it starts a JSON log record, checks the Authorization
 * header, and only if that check passes calls a per-method handler that subclasses override.
 * Handlers return a response message; service copies its status to the servlet response and logs
 * the record at a level chosen by that status. The same JsonObject goes to auth and to each
 * handler, so each can add fields to the one log line written at the end.
 */
package net.zenbebex.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.zenbebex.http.HttpMethod;
import net.zenbebex.http.HttpRespMsg;
import net.zenbebex.http.HttpRespMsgBuilder;
import net.zenbebex.http.HttpStatusCode;
import net.zenbebex.json.JsonObject;
import net.zenbebex.json.Jsons;
import net.zenbebex.util.Strings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseServlet extends HttpServlet {

    private static final Logger LOGGER = LoggerFactory.getLogger(BaseServlet.class);

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // The start time is taken before auth runs, so the logged time covers authentication too.
        final JsonObject logBuilder = initLogBuilder(req);

        HttpRespMsgBuilder hrmb = auth(req, logBuilder);
        HttpRespMsg hrm = null;
        if (null == hrmb) {
            // Enum valueOf throws IllegalArgumentException for a method name with no matching
            // HttpMethod constant, so such requests never reach the default branch.
            switch (HttpMethod.valueOf(req.getMethod())) {
            case GET:
                hrm = doGet(req, logBuilder);
                break;
            case POST:
                hrm = doPost(req, logBuilder);
                break;
            case PUT:
                hrm = doPut(req, logBuilder);
                break;
            case DELETE:
                // The DELETE handler returns a builder rather than a message, so hrm stays null
                // and the message is built below.
                hrmb = doDelete(req, logBuilder);
                break;
            default:
                hrmb = HttpRespMsg.newBuilder(HttpStatusCode.METHOD_NOT_ALLOWED);
                break;
            }
        }
        // hrm is still null after a failed auth, after DELETE or after the default branch; each of
        // these leaves its result in hrmb.
        if (null == hrm) hrm = hrmb.build();
        response(resp, hrm);
        writeLog(hrm, logBuilder);
    }

    protected void doHead(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        throw new UnsupportedOperationException();
    }

    /**
     * These servlet-API handlers are final and throw, and service above never calls them, so
     * subclasses override the JsonObject overloads instead; doHead is not final.
     */
    protected final void doOptions(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        throw new UnsupportedOperationException();
    }

    protected final void doTrace(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        throw new UnsupportedOperationException();
    }

    protected final void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        throw new UnsupportedOperationException();
    }

    protected final void doPut(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        throw new UnsupportedOperationException();
    }

    protected final void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        throw new UnsupportedOperationException();
    }

    protected final void doDelete(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        throw new UnsupportedOperationException();
    }

    /**
     * By default each handler answers 405, so a subclass overrides only the methods it supports.
     */
    protected HttpRespMsg doPost(HttpServletRequest req, JsonObject logBuilder)
            throws ServletException, IOException {
        return HttpRespMsg.newBuilder(HttpStatusCode.METHOD_NOT_ALLOWED).build();
    }

    protected HttpRespMsg doPut(HttpServletRequest req, JsonObject logBuilder)
            throws ServletException, IOException {
        return HttpRespMsg.newBuilder(HttpStatusCode.METHOD_NOT_ALLOWED).build();
    }

    protected HttpRespMsg doGet(HttpServletRequest req, JsonObject logBuilder)
            throws ServletException, IOException {
        return HttpRespMsg.newBuilder(HttpStatusCode.METHOD_NOT_ALLOWED).build();
    }

    protected HttpRespMsgBuilder doDelete(HttpServletRequest req, JsonObject logBuilder)
            throws ServletException, IOException {
        return HttpRespMsg.newBuilder(HttpStatusCode.METHOD_NOT_ALLOWED);
    }

    /**
     * Check if the ahv format is right and get caller from first section.
     * 
     * @param req
     * @param logBuilder
     * @return HttpRespMsgBuilder if auth failure, otherwise return null.
     */
    protected HttpRespMsgBuilder auth(HttpServletRequest req, JsonObject logBuilder) {
        String ahv = req.getHeader("Authorization");
        if (Strings.isNullOrBlank(ahv)) {
            logBuilder.set("error", "ahv isNullOrBlank");
            return HttpRespMsg.newBuilder(HttpStatusCode.UNAUTHORIZED);
        }
        // The prefix match is case-sensitive: "KUT3 svc,sig" passes, while "kut3 svc" or "Bearer
        // x" gets 403. A missing or blank header got 401 above.
        if (!ahv.startsWith("KUT3 ")) {
            logBuilder.set("error", "Invalid ahv");
            return HttpRespMsg.newBuilder(HttpStatusCode.FORBIDDEN);
        }
        ahv = ahv.substring("KUT3 ".length());
        final String[] ps = ahv.split(",");
        // String.split drops trailing empty strings, so a value of only commas, such as "KUT3 ,,",
        // gives an empty array here. "KUT3 " alone gives one empty string and passes with an empty
        // caller.
        if (ps.length == 0) {
            logBuilder.set("error", "Invalid ahv");
            return HttpRespMsg.newBuilder(HttpStatusCode.FORBIDDEN);
        }
        // For "KUT3 svc,sig" the caller is "svc"; the later sections are not checked here.
        logBuilder.set("caller", ps[0]);

        return null;
    }

    private void response(HttpServletResponse hsr, HttpRespMsg hrm) {
        // Only the status is set; nothing else from the message is written to the response.
        hsr.setStatus(hrm.statusCode());
    }

    private void writeLog(HttpRespMsg hrm, JsonObject logBuilder) {
        final int statusCode = hrm.statusCode();
        logBuilder.set("respCode", Integer.toString(statusCode)).set("endTime", System.currentTimeMillis());
        // Codes below 300 log at info, 300 to 499 at warn, and 500 and above at error; for
        // example, a 401 from auth is logged as a warning.
        if (statusCode < 300) {
            LOGGER.info(logBuilder.toString());
        } else if (statusCode < 500) {
            LOGGER.warn(logBuilder.toString());
        } else {
            LOGGER.error(logBuilder.toString());
        }
    }

    private JsonObject initLogBuilder(HttpServletRequest req) {
        final JsonObject jo = Jsons.newObject().set("startTime", System.currentTimeMillis())
                .set("httpMethod", req.getMethod());
        // Servlet path "/users" with path info "/42" gives operation "/users/42"; with no path
        // info it stays "/users".
        String path = req.getServletPath();
        if (null != req.getPathInfo()) {
            path += req.getPathInfo();
        }
        return jo.set("operation", path);
    }

}
