/*
 * STAND-IN for the bank connector that bank.ConnectorClient calls (the bank's server cannot be had
 * here). Each request is POST {"data": Base64(JSON)} with an apikey header:
 *   /v1.0/verifyCard        needs requestId, cardInfo.number and cardInfo.holderName; issues an OTP
 *                           for the requestId and, as a sandbox would, gives it in the answer
 *   /v1.0/authenCardHolder  needs requestId and otp; checks the OTP issued for that requestId
 * Answers JSON {"code": ..., "message": ...} that says what happened.
 *
 *   java standin.BankConnector [PORT]     (default 8080, on 127.0.0.1)
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BankConnector {
    private final Map<String, String> otps = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;

    public BankConnector(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v1.0/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        new BankConnector(port);
        System.out.println("Bank connector stand-in on 127.0.0.1:" + port);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String op = ex.getRequestURI().getPath().substring("/v1.0/".length());
        if (!"POST".equals(ex.getRequestMethod())) {
            answer(ex, 405, "METHOD_NOT_ALLOWED", ex.getRequestMethod());
            return;
        }
        if (null == ex.getRequestHeaders().getFirst("apikey")) {
            answer(ex, 401, "UNAUTHORIZED", "apikey missing");
            return;
        }
        JsonObject req;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String data = JsonParser.parseString(body).getAsJsonObject().get("data").getAsString();
            req = JsonParser.parseString(new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            answer(ex, 400, "INVALID_DATA", String.valueOf(e.getMessage()));
            return;
        }
        System.out.println(op + " " + req);
        String requestId = text(req, "requestId");
        if (null == requestId) {
            answer(ex, 400, "MISSING_FIELD", "requestId");
            return;
        }
        switch (op) {
            case "verifyCard": {
                JsonObject card = req.has("cardInfo") ? req.getAsJsonObject("cardInfo") : new JsonObject();
                for (String f : new String[]{"number", "holderName"}) {
                    if (null == text(card, f)) {
                        answer(ex, 400, "MISSING_FIELD", "cardInfo." + f);
                        return;
                    }
                }
                String otp = String.format("%04d", random.nextInt(10_000));
                otps.put(requestId, otp);
                JsonObject resp = result("OTP_SENT", "OTP issued for " + requestId);
                resp.addProperty("otp", otp);
                send(ex, 200, resp);
                return;
            }
            case "authenCardHolder": {
                String otp = text(req, "otp");
                if (null == otp) answer(ex, 400, "MISSING_FIELD", "otp");
                else if (!otp.equals(otps.get(requestId))) answer(ex, 422, "OTP_INVALID", "wrong OTP for " + requestId);
                else {
                    otps.remove(requestId);
                    answer(ex, 200, "SUCCESS", "card holder authenticated");
                }
                return;
            }
            default:
                answer(ex, 404, "NOT_FOUND", op);
        }
    }

    private static String text(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    private static JsonObject result(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    private static void answer(HttpExchange ex, int status, String code, String message) throws IOException {
        send(ex, status, result(code, message));
    }

    private static void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] bs = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, bs.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bs);
        }
    }
}
