/*
 * Starts the example server once on a free port, then drives it over HTTP with the library's
 * HttpClient; send signs each request as demo:secret. The tests cover inserting, selecting,
 * updating a property of and deleting items, the echo API's validation and its unhandled method,
 * and dispatcher errors for a request without a method, an unknown route, a wrong password and a
 * handler that returns null. Two tests call Item.merge and ContextImpl directly, without the
 * server.
 */
package demo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import demo.entity.Item;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Map;

import net.zenbebex.entity.Schema;
import net.zenbebex.http.HttpMethod;
import net.zenbebex.http.HttpReqMsg;
import net.zenbebex.http.HttpRespMsg;
import net.zenbebex.http.client.HttpClient;
import net.zenbebex.json.Jsons;
import net.zenbebex.logging.LogBuilder;
import net.zenbebex.reflection.FieldInfo;
import net.zenbebex.rest.Context;
import net.zenbebex.rest.ContextImpl;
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
        // Binding port 0 lets the system pick a free port, which is read and then released for the
        // server to bind.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        base = "http://localhost:" + port;
        // The server is started through the example's own main, so it has the same routes the
        // example registers.
        RestExample.main(new String[]{Integer.toString(port)});
        // a route whose handler gives no answer
        UriHandlerManager.INSTANCE.set("/v1/nothing", ctx -> null);
    }

    private static HttpRespMsg send(final HttpMethod method, final String path, final String json) throws IOException {
        final HttpReqMsg req = new HttpReqMsg(method, base + path).basicAuth("demo", "secret");
        // Without a body no content is attached, so HttpClient sends no Content-Type.
        if (null != json) req.content(Jsons.parse(json));
        return CLIENT.send(req);
    }

    private static String body(final HttpRespMsg resp) {
        // Null stands for a response without a body, such as a 204.
        return resp.hasContent() ? resp.content().asString() : null;
    }

    @Test
    void entityInsertGetUpdateDelete() throws IOException {
        HttpRespMsg r = send(HttpMethod.POST, "/v1/items", "{\"id\":\"7\",\"name\":\"pen\",\"qty\":2}");
        assertEquals(200, r.statusCode());
        // The inserted item comes back with its keys in name order, matching Item's sorted
        // properties.
        assertEquals("{\"id\":\"7\",\"name\":\"pen\",\"qty\":2}", body(r));
        // Posting id 7 a second time is a duplicate insert, which is expected to give 422.
        assertEquals(422, send(HttpMethod.POST, "/v1/items", "{\"id\":\"7\",\"name\":\"pen\"}").statusCode());
        // A blank name breaks the NotNullAndBlank rule in Item's schema and is expected to give
        // 400.
        assertEquals(400, send(HttpMethod.POST, "/v1/items", "{\"id\":\"8\",\"name\":\" \"}").statusCode());

        // select=name limits the copy to name, while id is already set from the path.
        assertEquals("{\"id\":\"7\",\"name\":\"pen\"}", body(send(HttpMethod.GET, "/v1/items/7?select=name", null)));
        // Posting a JSON string to /v1/items/7/name changes only that property; qty is still 2 on
        // the next read.
        assertEquals(204, send(HttpMethod.POST, "/v1/items/7/name", "\"ink\"").statusCode());
        assertEquals("{\"id\":\"7\",\"name\":\"ink\",\"qty\":2}", body(send(HttpMethod.GET, "/v1/items/7", null)));

        assertEquals(204, send(HttpMethod.DELETE, "/v1/items/7", null).statusCode());
        assertEquals(404, send(HttpMethod.GET, "/v1/items/7", null).statusCode());
        // A second delete finds nothing, and the expected status is 422, not the 404 that GET
        // gives.
        assertEquals(422, send(HttpMethod.DELETE, "/v1/items/7", null).statusCode());
    }

    @Test
    void mergeWithAndWithoutANestedEntity() {
        // An anonymous subclass adds a nested Item field named part to the schema.
        final Item withPart = new Item() {
            @Override
            public Schema schema() {
                return super.schema().add(new FieldInfo<>("part", Item.class, Item::new));
            }
        };
        withPart.merge(Jsons.parse("{\"id\":\"1\",\"part\":{\"id\":\"2\"}}").asObject());
        assertEquals("2", ((Item) withPart.getProperty("part")).id());
        // Merging an object that lacks part is expected to clear the nested item.
        withPart.merge(Jsons.parse("{\"id\":\"1\"}").asObject());
        assertNull(withPart.getProperty("part"));
    }

    @Test
    void aContextBuiltFromMapsGivesItsParams() {
        // Query parameters arrive as String arrays; param gives the value for a known name and
        // null for any other.
        final Context ctx = new ContextImpl(null, HttpMethod.GET, null, Map.of("select", new String[]{"name"}), Map.of(),
                LogBuilder.newInstance());
        assertEquals("name", ctx.param("select"));
        assertNull(ctx.param("other"));
    }

    @Test
    void baseApiHandlerAndItsValidation() throws IOException {
        final HttpRespMsg r = send(HttpMethod.POST, "/v1/echo", "{\"a\":[1,2]}");
        assertEquals(200, r.statusCode());
        assertEquals("{\"a\":[1,2]}", body(r));
        // A POST without a body fails validateDoPost with 400, and a GET, which Echo does not
        // handle, is expected to give 501.
        assertEquals(400, send(HttpMethod.POST, "/v1/echo", null).statusCode());
        assertEquals(501, send(HttpMethod.GET, "/v1/echo", null).statusCode());
    }

    @Test
    void dispatcherErrors() throws IOException {
        // A request built without a method or credentials is expected to be refused with 400.
        assertEquals(400, CLIENT.send(new HttpReqMsg(base + "/v1/echo")).statusCode());
        assertEquals(400, send(HttpMethod.GET, "/v1/unknown", null).statusCode());
        // A wrong password fails demoCaller and is expected to give 401.
        assertEquals(401, CLIENT.send(new HttpReqMsg(base + "/v1/items/1").basicAuth("demo", "wrong")).statusCode());
        // The /v1/nothing route, whose handler returns null, is expected to give 500.
        assertEquals(500, send(HttpMethod.GET, "/v1/nothing", null).statusCode());
    }
}
