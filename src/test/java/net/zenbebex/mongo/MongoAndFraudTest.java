/*
 * Runs an in-memory mongo-java-server on a free local port and shares one MongoDBClient, whose
 * connection string names the fraud database and the limits collection, across all tests. The
 * tests check how the client derives its default database and collections, and that
 * LoggingInterceptor writes failed inserts and write-concern errors to mongo_client/error.log.
 * They also drive BlacklistImpl lookups and LimiterImpl counting against real collections. Every
 * test writes to the same server, so each uses its own collection name, and the error-log checks
 * only look for their own markers.
 */
package net.zenbebex.mongo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mongodb.MongoWriteException;
import com.mongodb.ServerAddress;
import com.mongodb.client.MongoCollection;
import com.mongodb.connection.ClusterId;
import com.mongodb.connection.ConnectionDescription;
import com.mongodb.connection.ServerId;
import com.mongodb.event.CommandStartedEvent;
import com.mongodb.event.CommandSucceededEvent;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;

import net.zenbebex.fraud.BlacklistImpl;
import net.zenbebex.fraud.LimiterImpl;

import org.bson.BsonDocument;
import org.bson.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * mongo-java-server (memory backend) as the Mongo host.
 */
class MongoAndFraudTest {
    private static MongoServer server;
    private static String url;
    private static MongoDBClient db;

    @BeforeAll
    static void start() {
        server = new MongoServer(new MemoryBackend());
        // bind() with no arguments picks a free port, and its returned address supplies the port
        // for the URL.
        url = "mongodb://127.0.0.1:" + server.bind().getPort();
        // The path part "/fraud.limits" is what yields the default database fraud and the default
        // collection limits checked below.
        db = new MongoDBClient("fraud", url + "/fraud.limits");
    }

    @AfterAll
    static void stop() {
        db.close();
        server.shutdown();
    }

    @Test
    void clientDefaultsComeFromTheConnectionString() {
        assertEquals("fraud", db.defaultDatabase().getName());
        assertEquals("fraud.limits", db.defaultCollection().getNamespace().getFullName());
        assertEquals("fraud.other", db.collection("other").getNamespace().getFullName());

        // With no database in the URL there is no default database, so collection(name) has
        // nothing to resolve against and throws, while database(name) still works.
        final MongoDBClient noDb = new MongoDBClient("plain", url);
        assertNull(noDb.defaultDatabase());
        assertThrows(IllegalArgumentException.class, () -> noDb.collection("x"));
        assertEquals("x", noDb.database("x").getName());
        noDb.close();
    }

    @Test
    void failedInsertGoesToTheErrorFile() throws Exception {
        final MongoCollection<Document> c = db.collection("logged");
        c.insertOne(new Document("_id", "good-one"));
        c.insertOne(new Document("_id", "dup-one"));
        assertThrows(MongoWriteException.class, () -> c.insertOne(new Document("_id", "dup-one")));
        // The error file path is relative to the working directory and is shared with the
        // write-concern test, so both checks use contains; the good insert must not appear, which
        // shows only failures are written.
        final String log = Files.readString(Path.of("mongo_client/error.log"));
        assertTrue(log.contains("dup-one") && log.contains("writeErrors"), log);
        assertFalse(log.contains("good-one"), log);
    }

    @Test
    void writeConcernErrorGoesToTheErrorFile() throws Exception {
        final LoggingInterceptor interceptor = new LoggingInterceptor();
        // The events are built by hand, so no server is involved; the started and succeeded events
        // share request id 901, as a real exchange would.
        final ConnectionDescription cd = new ConnectionDescription(new ServerId(new ClusterId(), new ServerAddress()));
        interceptor.commandStarted(new CommandStartedEvent(null, 1, 901, cd, "fraud", "insert",
                BsonDocument.parse("{insert: 'logged', documents: [{_id: 'wc-one'}]}")));
        // The reply says ok: 1 but carries a writeConcernError; the log is expected to contain
        // wc-one, which appears only in the started command, so the interceptor has to report the
        // command together with the failed reply.
        interceptor.commandSucceeded(new CommandSucceededEvent(null, 1, 901, cd, "fraud", "insert",
                BsonDocument.parse("{n: 1, ok: 1, writeConcernError: {code: 64, errmsg: 'timed out'}}"), 1));
        final String log = Files.readString(Path.of("mongo_client/error.log"));
        assertTrue(log.contains("wc-one") && log.contains("writeConcernError"), log);
    }

    @Test
    void blacklistContains() {
        final MongoCollection<Document> c = db.collection("blacklist");
        c.insertOne(new Document("phone", "0900000009"));
        final BlacklistImpl bl = new BlacklistImpl("phone", c);
        assertTrue(bl.contains("0900000009"));
        assertFalse(bl.contains("0900000001"));
    }

    @Test
    void limiterCountsDistinctValuesOfAGroup() {
        final MongoCollection<Document> c = db.collection("devices");
        // A limit of two distinct phone values per deviceId; distinctName makes incr and the
        // checks take the phone as a second argument.
        final LimiterImpl phonesPerDevice = new LimiterImpl("deviceId", 2, "ERR_MAX_PHONES", c).distinctName("phone");
        assertTrue(phonesPerDevice.isIncrFieldRequired());
        // Trace: no pairs recorded yet, so null; incr stores d1/p1 and d1/p2, and the repeated
        // d1/p2 adds no document, giving a count of 2; a third distinct phone p3 then exceeds the
        // limit and checkLimit returns the error code.
        assertNull(phonesPerDevice.checkLimit("d1", "p1"));
        phonesPerDevice.incr("d1", "p1");
        phonesPerDevice.incr("d1", "p2");
        phonesPerDevice.incr("d1", "p2");
        assertEquals(2, c.countDocuments(new Document("deviceId", "d1")));
        assertTrue(phonesPerDevice.isExceeded("d1", "p3"));
        assertEquals("ERR_MAX_PHONES", phonesPerDevice.checkLimit("d1", "p3"));
        // a pair already recorded never exceeds
        assertNull(phonesPerDevice.checkLimit("d1", "p2"));
        // Device d2 has no records, so p3 is accepted there; with no duration set, the stored
        // document has no expiredAt.
        assertNull(phonesPerDevice.checkLimit("d2", "p3"));
        assertNull(c.find(new Document("phone", "p1")).first().get("expiredAt"));
    }

    @Test
    void limiterOnOneFieldWithADuration() {
        final MongoCollection<Document> c = db.collection("phones");
        // One value per phone over a 60,000 ms window; without a distinct field, incr takes only
        // the phone.
        final LimiterImpl limiter = new LimiterImpl("phone", 1, "ERR_LIMIT", c).duration(60_000);
        assertFalse(limiter.isIncrFieldRequired());
        final long before = System.currentTimeMillis();
        limiter.incr("p1");
        final Document d = c.find(new Document("phone", "p1")).first();
        // The stored document has four fields, one of them the expiredAt date checked below.
        assertEquals(4, d.size(), d.toJson());
        final long expiredAt = d.get("expiredAt", Date.class).getTime();
        // The bounds pin expiredAt to the moment of the incr plus 60,000 ms, whatever the clock
        // reads between the two samples.
        assertTrue(expiredAt >= before + 60_000 && expiredAt <= System.currentTimeMillis() + 60_000);
        // After a single incr, the limit of one is not reported as exceeded.
        assertFalse(limiter.isExceeded("p1", "p1"));
    }
}
