/*
 * Tests HttpClient against a JDK HttpServer on a free port that echoes each request as JSON: the
 * method, request URI, joined X-A headers, content type and body. The server starts once for the
 * class and stops after all tests, and each test builds its own client. The tests cover GET with
 * repeated headers, POST with a JSON body, a 404 that still carries content, sending through a
 * proxy, and a refused connection.
 */
package net.zenbebex.http.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.zenbebex.http.HttpMethod;
import net.zenbebex.http.HttpReqMsg;
import net.zenbebex.http.HttpRespMsg;
import net.zenbebex.json.JsonObject;
import net.zenbebex.json.Jsons;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class HttpClientTest {
    /**
     * Shared by all tests; start sets it and stop shuts it down.
     */
    private static HttpServer server;
    private static String base;

    /**
     * Answers what it got: the method, the request URI, the X-A headers, the content type and body;
     * a path ending in /missing gets 404.
     */
    @BeforeAll
    static void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            final JsonObject echo = Jsons.newObject().set("method", ex.getRequestMethod())
                    .set("uri", ex.getRequestURI().toString())
                    .set("xa", String.join("|", ex.getRequestHeaders().getOrDefault("X-A", List.of())))
                    .set("type", ex.getRequestHeaders().getFirst("Content-Type"))
                    .set("body", new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // The length is sent before the body, so the echo is encoded to bytes first to get its
            // size in bytes rather than chars.
            final byte[] bs = echo.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.getResponseHeaders().set("X-B", "b");
            ex.sendResponseHeaders(ex.getRequestURI().getPath().endsWith("/missing") ? 404 : 200, bs.length);
            ex.getResponseBody().write(bs);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    @Test
    void getAndPostWithHeadersAndJson() throws IOException {
        final HttpClient client = HttpClient.newBuilder().connectTimeout(1000).readTimeout(2000).build();
        // Calling header twice with the same name sends two X-A values rather than replacing the
        // first.
        HttpRespMsg r = client.send(new HttpReqMsg(base + "/get?q=1").header("X-A", "1").header("X-A", "2"));
        assertEquals(200, r.statusCode());
        assertEquals("b", r.header("X-b")); // as the JDK server spells it
        JsonObject echo = r.content().asJsonObject();
        assertEquals("GET", echo.getString("method"));
        assertEquals("/get?q=1", echo.getString("uri"));
        assertEquals("1|2", echo.getString("xa"));

        r = client.send(new HttpReqMsg(HttpMethod.POST, base + "/post").content(Jsons.newObject().set("a", 1)));
        echo = r.content().asJsonObject();
        assertEquals("POST", echo.getString("method"));
        assertEquals("{\"a\":1}", echo.getString("body"));
        // The content type carries the JVM default charset, so this assertion follows whatever
        // that charset is.
        assertEquals("application/json;charset=" + Charset.defaultCharset().displayName(), echo.getString("type"));
    }

    @Test
    void anErrorStatusComesWithItsBody() throws IOException {
        // A 404 comes back as a response rather than an exception, and its body is still readable.
        final HttpRespMsg r = HttpClient.newBuilder().build().send(new HttpReqMsg(base + "/missing"));
        assertEquals(404, r.statusCode());
        assertEquals("/missing", r.content().asJsonObject().getString("uri"));
    }

    @Test
    void throughAProxy() throws IOException {
        // The proxy is the echo server itself. A proxied request puts the full URL in the request
        // line, so the echoed URI is absolute and bank.invalid is not looked up.
        final HttpRespMsg r = HttpClient.newBuilder().proxy("127.0.0.1", server.getAddress().getPort()).build()
                .send(new HttpReqMsg("http://bank.invalid/via"));
        assertEquals("http://bank.invalid/via", r.content().asJsonObject().getString("uri"));
    }

    @Test
    void aRefusedConnectionThrows() throws IOException {
        final int port;
        try (ServerSocket s = new ServerSocket(0)) {
            // The socket is closed again before the request, so nothing listens on that port and
            // the connection is refused.
            port = s.getLocalPort();
        }
        assertThrows(IOException.class, () -> HttpClient.newBuilder().build().send(new HttpReqMsg("http://127.0.0.1:" + port + "/")));
    }
}
