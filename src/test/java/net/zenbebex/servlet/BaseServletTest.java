/*
 * Runs Jetty on a free port with a BaseServlet subclass mapped to every path, then sends requests
 * with different methods and Authorization headers and checks the status codes. The expected codes
 * show authorization being checked before the subclass's handlers run, and a method with no
 * override being rejected.
 */
package net.zenbebex.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;

import net.zenbebex.http.HttpRespMsg;
import net.zenbebex.http.HttpRespMsgBuilder;
import net.zenbebex.json.JsonObject;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BaseServletTest {
    private static Server server;
    private static String url;

    /**
     * doDelete answers 204 only when the log builder holds "caller" under caller, otherwise 400;
     * doGet returns a built message, while doDelete returns a builder.
     */
    public static class Removal extends BaseServlet {
        @Override
        protected HttpRespMsgBuilder doDelete(HttpServletRequest req, JsonObject logBuilder) {
            return "caller".equals(logBuilder.getString("caller")) ? HttpRespMsg.noContent() : HttpRespMsg.badRequest();
        }

        @Override
        protected HttpRespMsg doGet(HttpServletRequest req, JsonObject logBuilder) {
            return HttpRespMsg.ok().build();
        }
    }

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the OS choose a free port, which is read back from the connector after
        // start().
        server = new Server(0);
        final ServletContextHandler context = new ServletContextHandler();
        context.addServlet(Removal.class, "/*");
        server.setHandler(context);
        server.start();
        url = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/x";
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    /**
     * Returns only the status; getResponseCode reports 4xx codes without throwing, unlike reading
     * the body.
     */
    private static int status(final String method, final String authorization) throws IOException {
        final HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (null != authorization) c.setRequestProperty("Authorization", authorization);
        return c.getResponseCode();
    }

    @Test
    void authorizationThenTheSubclass() throws IOException {
        // Trace: no header gives 401, the Basic scheme 403, the KUT3 scheme with "caller,sig"
        // reaches doDelete with caller set and gives 204, GET with "caller" alone gives 200, and
        // PUT, which has no override, gives 405.
        assertEquals(401, status("DELETE", null));
        assertEquals(403, status("DELETE", "Basic abc"));
        assertEquals(204, status("DELETE", "KUT3 caller,sig"));
        assertEquals(200, status("GET", "KUT3 caller"));
        assertEquals(405, status("PUT", "KUT3 caller"));
    }
}
