/*
 * Runs net.zenbebex.elastic.Test.main twice, once against an ElasticStandIn server that serves a
 * JSON file of indexed events and once more after the first run. Both runs use an in-memory
 * mongo-java-server, with hosts passed in through system properties. The events vary in module,
 * respCode, age, OS, model and index name. Only p1 and p2 reach fraud.user_tracking, each with an
 * expiry date and a TTL index, and the second run adds no duplicates.
 */
package net.zenbebex.elastic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.zenbebex.json.JsonObject;
import net.zenbebex.json.Jsons;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import standin.ElasticStandIn;

/**
 * The program run against the Elasticsearch stand-in and mongo-java-server.
 */
class ElasticToMongoTest {

    /**
     * Builds one indexed event whose top-level fields are repeated inside message. message is JSON
     * text carrying data.validate with the phone, device id, OS and model.
     */
    private static JsonObject event(final String module, final String respCode, final long time, final String phone,
                                    final String os, final String model) {
        final JsonObject validate = Jsons.newObject().set("SMP-PhoneNo", phone).set("SMP-DeviceId", "dev-" + phone)
                .set("SMP-OS", os).set("SMP-DeviceModel", model);
        final JsonObject msg = Jsons.newObject().set("module", module).set("operation", "account/signIn")
                .set("respCode", respCode).set("startTime", time).set("data", Jsons.newObject().set("validate", validate));
        return Jsons.newObject().set("module", module).set("operation", "account/signIn").set("respCode", respCode)
                .set("startTime", time).set("message", msg.toString());
    }

    @Test
    void copiesTheMatchingSignInsOnce() throws Exception {
        final long now = System.currentTimeMillis();
        final String m = "sb.WalletBackendService";
        // p3 to p7 each differ from the kept events in one way: no OS, FAIL, another module, 100
        // days old, or a logs- index. None of them is copied.
        final String data = "{\"wwmn-1\":[" + event(m, "OK", now - 1000, "p1", "android", "Pixel") + ","
                + event(m, "OK", now - 2000, "p2", "ios", null) + ","
                + event(m, "OK", now - 3000, "p3", null, null) + ","
                + event(m, "FAIL", now - 4000, "p4", "ios", null) + ","
                + event("other", "OK", now - 5000, "p5", "ios", null) + ","
                + event(m, "OK", now - 100L * 24 * 3600 * 1000, "p6", "ios", null) + "],"
                + "\"logs-1\":[" + event(m, "OK", now - 6000, "p7", "ios", null) + "]}";
        final Path file = Files.createTempFile("events", ".json");
        Files.writeString(file, data);

        final MongoServer mongo = new MongoServer(new MemoryBackend());
        final String url = "mongodb://127.0.0.1:" + mongo.bind().getPort();
        // Port 19200 is fixed and has to match elastic.port below.
        final ElasticStandIn elastic = new ElasticStandIn(19200, file);
        System.setProperty("elastic.host", "127.0.0.1");
        System.setProperty("elastic.port", "19200");
        System.setProperty("mongo.url", url + "/fraud.user_tracking");
        try (MongoClient client = MongoClients.create(url)) {
            net.zenbebex.elastic.Test.main(new String[0]);
            final MongoCollection<Document> tracking = client.getDatabase("fraud").getCollection("user_tracking");
            // Sorting by time descending puts p1 (1 s old) before p2 (2 s old).
            final List<Document> docs = tracking.find().sort(new Document("time", -1)).into(new ArrayList<>());
            assertEquals(2, docs.size());
            assertEquals("p1", docs.get(0).getString("phone"));
            assertEquals("Pixel", docs.get(0).getString("deviceModel"));
            // expiredAt is the event time plus 90 days: now - 1000 + 7,776,000,000 ms.
            assertEquals(new Date(now - 1000 + 90L * 24 * 3600 * 1000), docs.get(0).getDate("expiredAt"));
            assertEquals("p2", docs.get(1).getString("phone"));
            // p2 had a null model, so the field is left out rather than stored as null.
            assertFalse(docs.get(1).containsKey("deviceModel"));
            // oldest first, so a run that stops early leaves no older event behind the resume point
            assertEquals("p2", tracking.find().first().getString("phone"));

            final List<Document> indexes = tracking.listIndexes().into(new ArrayList<>());
            // A TTL index is one that carries expireAfterSeconds.
            assertTrue(indexes.stream().anyMatch(i -> i.containsKey("expireAfterSeconds")), indexes.toString());

            net.zenbebex.elastic.Test.main(new String[0]);
            // The second run sees the same events and the count stays at 2, so copies are not
            // repeated.
            assertEquals(2, tracking.countDocuments());
        } finally {
            elastic.stop();
            mongo.shutdown();
        }
    }
}
