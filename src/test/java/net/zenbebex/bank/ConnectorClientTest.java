/*
 * Tests ConnectorClient against two servers. The first is a JDK HttpServer on a free port that
 * records the apikey header and the body of one call. The second is BankConnector on port 8080,
 * where a card check yields a request id and an OTP, followed by one wrong and one right OTP.
 * Results are read back from the JSON that each LogBuilder builds, where respContent holds the
 * connector's answer.
 */
package net.zenbebex.bank;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReference;

import net.zenbebex.http.client.HttpClient;
import net.zenbebex.json.JsonObject;
import net.zenbebex.json.Jsons;
import net.zenbebex.logging.LogBuilder;

import org.junit.jupiter.api.Test;

import standin.BankConnector;

class ConnectorClientTest {
    /**
     * A five-second read timeout keeps a stalled server from holding a test for long.
     */
    private final ConnectorClient client = new ConnectorClient(HttpClient.newBuilder().readTimeout(5000).build());

    @Test
    void callSendsTheJsonInBase64WithTheApiKey() throws IOException {
        final AtomicReference<String> got = new AtomicReference<>();
        // Port 0 lets the OS choose a free port, which is read back from getAddress to build the
        // URL.
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            got.set(ex.getRequestHeaders().getFirst("apikey") + " "
                    + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Status 204 with length -1 sends no response body.
            ex.sendResponseHeaders(204, -1);
            ex.close();
        });
        server.start();
        try {
            client.call("http://127.0.0.1:" + server.getAddress().getPort() + "/x", Jsons.newObject().set("k", "ví"),
                    LogBuilder.newInstance());
        } finally {
            server.stop(0);
        }
        // Splitting at the first space only keeps the body in one piece even if it contains
        // spaces.
        final String[] parts = got.get().split(" ", 2);
        assertEquals("a", parts[0]);
        final String data = Jsons.parse(parts[1]).asObject().getString("data");
        // The body is a JSON object whose data field holds the request JSON in Base64. Decoding it
        // as UTF-8 has to give back the non-ASCII í unchanged.
        assertEquals("{\"k\":\"ví\"}", new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8));
    }

    private static JsonObject answer(final LogBuilder lb) {
        return Jsons.parse(lb.build()).asObject().getObject("respContent");
    }

    @Test
    void verifyCardThenOtpAgainstTheConnector() throws IOException {
        final BankConnector connector = new BankConnector(8080);
        try {
            final LogBuilder card = LogBuilder.newInstance();
            client.verifyCard(card);
            // The request id sits inside the logged request, where data holds JSON text, so it is
            // parsed twice.
            final String reqId = Jsons.parse(Jsons.parse(card.build()).asObject().getString("data")).asObject().getString("requestId");
            final String otp = answer(card).getString("otp");
            assertEquals("OTP_SENT", answer(card).getString("code"));

            final LogBuilder wrong = LogBuilder.newInstance();
            // Picks whichever of 0000 and 1111 differs from the real OTP, so the wrong attempt
            // cannot match by chance.
            client.verifyOTP(reqId, "0000".equals(otp) ? "1111" : "0000", wrong);
            assertEquals("OTP_INVALID", answer(wrong).getString("code"));

            final LogBuilder right = LogBuilder.newInstance();
            client.verifyOTP(reqId, otp, right);
            assertEquals("SUCCESS", answer(right).getString("code"));
        } finally {
            connector.stop();
        }
    }
}
