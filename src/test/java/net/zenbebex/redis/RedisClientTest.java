/*
 * Starts real redis-server processes on loopback: a standalone server, a master watched by a
 * sentinel, and three cluster-enabled masters joined with redis-cli. Setup waits until each
 * answers and the cluster reports ok. The parameterized test runs one sequence of cache operations
 * for each mode's connection string. The other tests cover map operations through a sentinel,
 * connection use under concurrent callers, behaviour against a server that is down, and
 * connection-string errors. The servers live for the whole class, so tests remove the keys they
 * create.
 */
package net.zenbebex.redis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.zenbebex.ResultCode;
import net.zenbebex.cache.Cache;
import net.zenbebex.logging.LogBuilder;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisCluster;

/**
 * Real Debian redis-server processes on loopback: one for DIRECT, a master and a sentinel for
 * SENTINEL, three masters for CLUSTER.
 */
class RedisClientTest {
    /**
     * Each string lists host:port pairs, a target path and a mode query parameter; only SENTINEL
     * also gives masterName.
     */
    static final String DIRECT = "redis://127.0.0.1:16379/cache?mode=DIRECT";
    static final String SENTINEL = "redis://127.0.0.1:26380/sessions?mode=SENTINEL&masterName=mymaster";
    static final String CLUSTER = "redis://127.0.0.1:17001,127.0.0.1:17002,127.0.0.1:17003/shared?mode=CLUSTER";
    /**
     * Holds every started process so stop() can destroy them; its size before each add numbers the
     * redis log files.
     */
    private static final List<Process> SERVERS = new ArrayList<>();
    private static Path dir;

    /**
     * Persistence is switched off so nothing is written to disk, and each server runs in the temp
     * dir so cluster node files land there.
     */
    private static void redis(final String... args) throws IOException {
        final List<String> cmd = new ArrayList<>(List.of("redis-server"));
        cmd.addAll(List.of(args));
        cmd.addAll(List.of("--save", "", "--appendonly", "no", "--bind", "127.0.0.1"));
        SERVERS.add(new ProcessBuilder(cmd).directory(dir.toFile())
                .redirectErrorStream(true).redirectOutput(new File(dir.toFile(), "redis-" + SERVERS.size() + ".log")).start());
    }

    /**
     * Polls up to 100 times at 100 ms intervals, about ten seconds; the "cluster" command reads
     * CLUSTER INFO and anything else sends PING, and connection errors are treated as not started
     * yet.
     */
    private static void await(final int port, final String command, final String expected) throws Exception {
        for (int i = 0; i < 100; i++) {
            try (Jedis j = new Jedis("127.0.0.1", port)) {
                final String info = "cluster".equals(command) ? j.clusterInfo() : j.ping();
                if (info.contains(expected)) return;
            } catch (RuntimeException notYet) {
                // not listening yet
            }
            Thread.sleep(100);
        }
        throw new IllegalStateException("redis on " + port + " not ready");
    }

    @BeforeAll
    static void start() throws Exception {
        dir = Files.createTempDirectory("redis");
        redis("--port", "16379");
        redis("--port", "16380");
        // Sentinel takes its monitor line from a config file, so it is started from sentinel.conf
        // rather than through redis(); a quorum of 1 lets this single sentinel decide alone.
        Files.writeString(dir.resolve("sentinel.conf"),
                "port 26380\nbind 127.0.0.1\nsentinel monitor mymaster 127.0.0.1 16380 1\n");
        SERVERS.add(new ProcessBuilder("redis-server", "sentinel.conf", "--sentinel").directory(dir.toFile())
                .redirectErrorStream(true).redirectOutput(new File(dir.toFile(), "sentinel.log")).start());
        for (int port = 17001; port <= 17003; port++) {
            redis("--port", Integer.toString(port), "--cluster-enabled", "yes", "--cluster-config-file", "nodes-" + port + ".conf");
        }
        // Includes the sentinel port, so clients in the tests find every process listening.
        for (final int port : new int[]{16379, 16380, 26380, 17001, 17002, 17003}) await(port, "ping", "PONG");
        // Joins the three nodes as masters without replicas; --cluster-yes skips the interactive
        // prompt, and a nonzero exit fails setup.
        final Process create = new ProcessBuilder("redis-cli", "--cluster", "create", "127.0.0.1:17001", "127.0.0.1:17002",
                "127.0.0.1:17003", "--cluster-replicas", "0", "--cluster-yes").redirectErrorStream(true)
                .redirectOutput(new File(dir.toFile(), "create.log")).start();
        assertEquals(0, create.waitFor());
        // Slot assignment spreads after create returns, so each node is polled until it reports
        // cluster_state:ok.
        for (int port = 17001; port <= 17003; port++) await(port, "cluster", "cluster_state:ok");
    }

    @AfterAll
    static void stop() {
        SERVERS.forEach(Process::destroy);
    }

    @ParameterizedTest
    @ValueSource(strings = {DIRECT, SENTINEL, CLUSTER})
    void eachModeDoesEveryOperation(final String connStr) throws InterruptedException {
        final Cache cache = RedisClient.fromConnStr(connStr);
        final LogBuilder lb = LogBuilder.newInstance();
        assertEquals(ResultCode.SUCCESS, cache.set("k", "v", 60, lb));
        assertEquals("v", cache.get("k", lb));
        assertEquals(ResultCode.SUCCESS, cache.insert("i", "first", 60, lb));
        // insert writes only when the key is absent, so the second insert fails with ERR_CACHE and
        // the value stays "first".
        assertEquals(ResultCode.ERR_CACHE, cache.insert("i", "second", 60, lb));
        assertEquals("first", cache.get("i"));
        assertEquals(ResultCode.SUCCESS, cache.set("plain", "v"));
        // A set with no TTL leaves the key without expiry, so Redis reports -1; the same holds for
        // the plain insert below.
        assertEquals(-1L, ttl(connStr, "plain"));
        assertEquals(ResultCode.SUCCESS, cache.insert("new", "v"));
        assertEquals(ResultCode.ERR_CACHE, cache.insert("new", "w"));
        assertEquals("v", cache.get("new"));
        assertEquals(-1L, ttl(connStr, "new"));

        // The second argument is a TTL in seconds: n becomes 1, then 2, then 1 again, and expires
        // one second after being set.
        assertEquals(1L, cache.incr("n", 1, lb));
        assertEquals(2L, cache.incr("n", 1));
        assertEquals(1L, cache.decr("n", 1, lb));
        assertEquals(ResultCode.SUCCESS, cache.set("e", "v", 60));
        // Shortens e's TTL from 60 seconds to 1 second.
        assertEquals(ResultCode.SUCCESS, cache.expire("e", 1, lb));
        assertEquals(ResultCode.SUCCESS, cache.remove("k", lb));
        assertNull(cache.get("k"));
        // Waiting 2,100 ms outlasts the one-second TTLs on n and e with a margin, while i, set
        // with 60 seconds, survives.
        Thread.sleep(2100);
        assertNull(cache.get("n"));
        assertNull(cache.get("e"));
        assertEquals("first", cache.get("i"));
        // The servers are shared by the other tests and parameter runs, so the keys that have not
        // expired are removed.
        cache.remove("i");
        cache.remove("plain");
        cache.remove("new");
        cache.close();
    }

    /** The TTL that Redis itself reports for the key, -1 when it has none. */
    private static long ttl(final String connStr, final String key) {
        // JedisCluster seeded with one node finds whichever node holds the key; DIRECT is read on
        // 16379 and SENTINEL on its master at 16380.
        if (CLUSTER.equals(connStr)) {
            try (JedisCluster c = new JedisCluster(new HostAndPort("127.0.0.1", 17001))) {
                return c.ttl(key);
            }
        }
        try (Jedis j = new Jedis("127.0.0.1", DIRECT.equals(connStr) ? 16379 : 16380)) {
            return j.ttl(key);
        }
    }

    @Test
    void sentinelMapsAndMasterNameAskedOfTheSentinel() {
        // The string omits masterName, so the client has to get it from the sentinel on 26380,
        // which monitors only mymaster.
        final Cache cache = RedisClient.fromConnStr("redis://127.0.0.1:26380/sessions?mode=SENTINEL");
        assertEquals(ResultCode.SUCCESS, cache.setMap("m", Map.of("a", "1", "b", "2"), 60, LogBuilder.newInstance()));
        assertEquals(Map.of("a", "1", "b", "2"), cache.getMap("m", LogBuilder.newInstance()));
        // Selected fields come back keyed by name; the missing field c is present with a null
        // value.
        final Map<String, String> chosen = cache.getMap("m", "b", "c");
        assertEquals("2", chosen.get("b"));
        assertTrue(chosen.containsKey("c") && null == chosen.get("c"));
        cache.remove("m");
        cache.close();
    }

    @Test
    void aCallWithATtlHoldsOneConnection() {
        // With a pool of one connection, a TTL call that took a second connection while holding
        // the first would block; assertTimeoutPreemptively turns such a hang into a failure after
        // 30 seconds.
        final Cache sentinel = RedisClient.fromConnStr(SENTINEL + "&maxPoolSize=1");
        final Cache direct = RedisClient.fromConnStr(DIRECT);
        assertTimeoutPreemptively(Duration.ofSeconds(30), () -> {
            assertEquals(1L, sentinel.incr("one", 60));
            assertEquals(0L, sentinel.decr("one", 60));
            assertEquals(ResultCode.SUCCESS, sentinel.setMap("one-map", Map.of("a", "1"), 60));
            // DIRECT's pool has eight connections; sixteen callers keep all of them busy.
            final ExecutorService callers = Executors.newFixedThreadPool(16);
            final List<Future<?>> done = new ArrayList<>();
            for (int t = 0; t < 16; t++) {
                done.add(callers.submit(() -> {
                    for (int i = 0; i < 200; i++) {
                        direct.incr("many", 60);
                        direct.decr("many", 60);
                    }
                }));
            }
            // get() rethrows any exception from a caller thread, so a failure inside a worker
            // fails the test.
            for (final Future<?> f : done) f.get();
            callers.shutdown();
        });
        // Each of the sixteen callers does 200 increments and 200 decrements, so the counter must
        // come back to "0".
        assertEquals("0", direct.get("many"));
        sentinel.remove("one");
        sentinel.remove("one-map");
        direct.remove("many");
        sentinel.close();
        direct.close();
    }

    @Test
    void aLoggedOperationOnAServerThatIsDown() {
        // Nothing listens on 16399; the 500 ms connect timeout keeps each failed attempt short.
        final Cache cache = RedisClient.fromConnStr("redis://127.0.0.1:16399/down?mode=DIRECT&connectTimeout=500");
        final LogBuilder lb = LogBuilder.newInstance();
        // The logged get returns null instead of throwing and records ERR_CACHE in the log
        // builder; set then reports ERR_CACHE and incr returns null.
        assertNull(cache.get("k", lb));
        assertTrue(lb.build().contains("\"respCode\":\"ERR_CACHE\""), lb.build());
        assertEquals(ResultCode.ERR_CACHE, cache.set("k", "v", 10, LogBuilder.newInstance()));
        assertNull(cache.incr("k", LogBuilder.newInstance()));
        cache.close();
    }

    @Test
    void fromConnStrErrors() {
        // In order: no mode, no target, no host, an auth parameter, and a lowercase mode; the auth
        // string has no mode yet still raises UnsupportedOperationException, and the mode value is
        // matched case-sensitively.
        assertThrows(IllegalArgumentException.class, () -> RedisClient.fromConnStr("redis://127.0.0.1:16379/cache"));
        assertThrows(IllegalArgumentException.class, () -> RedisClient.fromConnStr("redis://127.0.0.1:16379?mode=DIRECT"));
        assertThrows(IllegalArgumentException.class, () -> RedisClient.fromConnStr("redis:///cache?mode=DIRECT"));
        assertThrows(UnsupportedOperationException.class, () -> RedisClient.fromConnStr("redis://127.0.0.1:16379/cache?auth=x"));
        assertThrows(IllegalArgumentException.class, () -> RedisClient.fromConnStr("redis://127.0.0.1:16379/cache?mode=direct"));
    }
}
