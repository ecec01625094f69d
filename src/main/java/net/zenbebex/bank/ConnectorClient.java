/*
 * Sends card-verification and OTP requests to a bank connector over HTTP. Each public request
 * method starts from the common fields built by newRequest, adds its own fields and hands the
 * object to call. call logs the plain JSON, Base64-encodes its UTF-8 bytes, wraps the result under
 * "data" and posts it with an apikey header. The shared LogBuilder collects the request and the
 * timed response; the response is only logged, never returned to the caller.
 */
package net.zenbebex.bank;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatterBuilder;
import java.util.Base64;

import net.zenbebex.http.HttpMethod;
import net.zenbebex.http.HttpReqMsg;
import net.zenbebex.http.HttpRespMsg;
import net.zenbebex.http.client.HttpClient;
import net.zenbebex.json.JsonObject;
import net.zenbebex.json.Jsons;
import net.zenbebex.logging.LogBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectorClient {

    private static final Logger LOGGER = LoggerFactory.getLogger(ConnectorClient.class);

    private final HttpClient httpClient;

    public ConnectorClient(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    /**
     * Runs one card verification with a client built from fixed connect and read timeouts, then
     * logs everything the LogBuilder gathered.
     */
    public static void main(String[] args) throws IOException {
        LogBuilder callLog = LogBuilder.newInstance();

        String reqId = "2020032517183300";
        String otp = "0000";

        ConnectorClient client = new ConnectorClient(HttpClient.newBuilder().connectTimeout(2000).readTimeout(5000).build());
        client.verifyCard(callLog);

        LOGGER.info(callLog.build());
    }

    public void verifyCard(LogBuilder logBuilder) throws IOException {
        JsonObject data = newRequest().set("type", 0).set("cardInfo", Jsons.newObject()
                .set("number", "1234567890987654")
                .set("holderName", "NGUYEN VAN A|123456789|CARD")
        );
        call("http://localhost:8080/v1.0/verifyCard", data, logBuilder);
    }

    /**
     * newRequest already fills requestId from the clock; the caller's reqId is then set under the
     * same key.
     */
    public void verifyOTP(String reqId, String otp, LogBuilder logBuilder) throws IOException {
        call("http://localhost:8080/v1.0/authenCardHolder", newRequest()
                .set("requestId", reqId)
                .set("otp", otp)
                , logBuilder);
    }

    /**
     * An IOException from send propagates, so on failure the log holds the request data but no
     * response entry.
     */
    public void call(String url, JsonObject reqData, LogBuilder logBuilder) throws IOException {
        String data = reqData.toString();
        // Logged before encoding, so the log shows readable JSON rather than Base64.
        logBuilder.log("data", data);
        data = Base64.getEncoder().encodeToString(data.getBytes(StandardCharsets.UTF_8));
        JsonObject contentData = Jsons.newObject().set("data", data);
        // Taken after encoding, so the timing covers only the HTTP round trip.
        long startTime = System.currentTimeMillis();
        HttpRespMsg resp = httpClient.send(
                new HttpReqMsg(HttpMethod.POST, url).header("apikey", "a")
                        .content(contentData)
        );
        logBuilder.log(startTime, resp);
    }

    /**
     * requestId is the local time to the second as 14 digits plus "00", giving 16 characters, so
     * two requests in the same second share it. requestTime is a separate epoch-millisecond
     * reading.
     */
    private JsonObject newRequest() {
        DateTimeFormatterBuilder tfb = new DateTimeFormatterBuilder().appendPattern("uuuuMMddHHmmss");
        LocalDateTime t = LocalDateTime.now();
        String reqId = t.format(tfb.toFormatter());
        return Jsons.newObject()
                .set("requestId", reqId + "00")
                .set("requestTime", System.currentTimeMillis())
                .set("clientIP", "127.0.0.1")
                .set("clientEnv", "MOBILE_APP")
                .set("userId", "188:0901234567")
                .set("channelCode", "SCB")
                .set("bankCode", "SCB")
                ;
    }
}
