package demo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.net.ServerSocket;

import net.zenbebex.http.HttpMethod;
import net.zenbebex.http.HttpReqMsg;
import net.zenbebex.http.HttpRespMsg;
import net.zenbebex.http.client.HttpClient;
import net.zenbebex.json.Jsons;
import net.zenbebex.rest.UriHandlerManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * DispatcherServlet in Jetty, started as the example's main starts it.
 */
class RestExampleTest {
    private static final HttpClient CLIENT = HttpClient.newBuilder().readTimeout(5000).build();
    private static String base;

    @BeforeAll
    static void start() throws IOException {
        final int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        base = "http://localhost:" + port;
        RestExample.main(new String[]{Integer.toString(port)});
        // a route whose handler gives no answer
        UriHandlerManager.INSTANCE.set("/v1/nothing", ctx -> null);
    }

    private static HttpRespMsg send(final HttpMethod method, final String path, final String json) throws IOException {
        final HttpReqMsg req = new HttpReqMsg(method, base + path).basicAuth("demo", "secret");
        if (null != json) req.content(Jsons.parse(json));
        return CLIENT.send(req);
    }

    private static String body(final HttpRespMsg resp) {
        return resp.hasContent() ? resp.content().asString() : null;
    }

    @Test
    void entityInsertGetUpdateDelete() throws IOException {
        HttpRespMsg r = send(HttpMethod.POST, "/v1/items", "{\"id\":\"7\",\"name\":\"pen\",\"qty\":2}");
        assertEquals(200, r.statusCode());
        assertEquals("{\"id\":\"7\",\"name\":\"pen\",\"qty\":2}", body(r));
        assertEquals(422, send(HttpMethod.POST, "/v1/items", "{\"id\":\"7\",\"name\":\"pen\"}").statusCode());
        assertEquals(400, send(HttpMethod.POST, "/v1/items", "{\"id\":\"8\",\"name\":\" \"}").statusCode());

        assertEquals("{\"id\":\"7\",\"name\":\"pen\"}", body(send(HttpMethod.GET, "/v1/items/7?select=name", null)));
        assertEquals(204, send(HttpMethod.POST, "/v1/items/7/name", "\"ink\"").statusCode());
        assertEquals("{\"id\":\"7\",\"name\":\"ink\",\"qty\":2}", body(send(HttpMethod.GET, "/v1/items/7", null)));

        assertEquals(204, send(HttpMethod.DELETE, "/v1/items/7", null).statusCode());
        assertEquals(404, send(HttpMethod.GET, "/v1/items/7", null).statusCode());
        assertEquals(422, send(HttpMethod.DELETE, "/v1/items/7", null).statusCode());
    }

    @Test
    void baseApiHandlerAndItsValidation() throws IOException {
        final HttpRespMsg r = send(HttpMethod.POST, "/v1/echo", "{\"a\":[1,2]}");
        assertEquals(200, r.statusCode());
        assertEquals("{\"a\":[1,2]}", body(r));
        assertEquals(400, send(HttpMethod.POST, "/v1/echo", null).statusCode());
        assertEquals(501, send(HttpMethod.GET, "/v1/echo", null).statusCode());
    }

    @Test
    void dispatcherErrors() throws IOException {
        assertEquals(400, CLIENT.send(new HttpReqMsg(base + "/v1/echo")).statusCode());
        assertEquals(400, send(HttpMethod.GET, "/v1/unknown", null).statusCode());
        assertEquals(401, CLIENT.send(new HttpReqMsg(base + "/v1/items/1").basicAuth("demo", "wrong")).statusCode());
        assertEquals(500, send(HttpMethod.GET, "/v1/nothing", null).statusCode());
    }
}
