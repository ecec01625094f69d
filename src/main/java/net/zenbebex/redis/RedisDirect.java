/*
 * Cache over a single Redis node, built from the first host-port of the connection string and
 * served through a JedisPool. Every method borrows a Jedis connection in try-with-resources, so
 * the connection goes back to the pool on return or on exception. The two-argument constructor can
 * skip the auth parameter. RedisSentinel relies on this to query a sentinel node through
 * sentinelMasterName. A shutdown hook destroys the pool.
 */
package net.zenbebex.redis;

import java.util.List;
import java.util.Map;

import net.zenbebex.ResultCode;
import net.zenbebex.cache.Cache;
import net.zenbebex.util.ConnectionString;
import net.zenbebex.util.HostPort;
import net.zenbebex.util.Strings;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.params.SetParams;
import redis.clients.jedis.util.Pool;

final class RedisDirect implements Cache {
    private static final String OK = "OK";
    private static final Logger LOGGER = LoggerFactory.getLogger(RedisDirect.class);

    private final ConnectionString cs;
    private final Pool<Jedis> pool;

    public RedisDirect(ConnectionString connStr) {
        this(connStr, false);
    }

    public RedisDirect(ConnectionString connStr, boolean bypassAuth) {
        this.cs = connStr;
        String auth = cs.param("auth");
        HostPort hp = cs.firstHostPort();
        GenericObjectPoolConfig gopc = new GenericObjectPoolConfig();
        // connectTimeout is in milliseconds and defaults to 5000; a non-numeric value throws
        // NumberFormatException from parseInt.
        String connectTimeoutConfig = cs.param("connectTimeout");
        int connectTimeout;
        if (Strings.isNullOrBlank(connectTimeoutConfig)) connectTimeout = 5000;
        else connectTimeout = Integer.parseInt(connectTimeoutConfig);

        // bypassAuth set to true makes the pool connect without a password even when auth is
        // present in the string.
        if (Strings.isNullOrBlank(auth) || bypassAuth) {
            pool = new JedisPool(gopc, hp.host(), hp.port(), connectTimeout);
        } else {
            pool = new JedisPool(gopc, hp.host(), hp.port(), connectTimeout, auth);
        }
        LOGGER.info(cs.target() + " connected");
        Runtime.getRuntime().addShutdownHook(new Thread(() -> close()));
    }

    @Override
    public String get(String key) {
        try (Jedis j = pool.getResource()) {
            return j.get(key);
        }
    }

    @Override
    public ResultCode insert(String key, String value, int expiredAfterSeconds) {
        try (Jedis j = pool.getResource()) {
            // NX makes SET return null for an existing key, so insert yields ERR_CACHE there and
            // SUCCESS only when it wrote the key; a TTL at or below zero sets no expiry.
            return OK.equals(
                    j.set(key, value, expiredAfterSeconds > 0 ? SetParams.setParams().nx().ex(expiredAfterSeconds) : SetParams.setParams().nx())
            ) ? ResultCode.SUCCESS : ResultCode.ERR_CACHE;
        }
    }

    @Override
    public ResultCode set(String key, String value, int seconds) {
        try (Jedis j = pool.getResource()) {
            // Overwrites any existing value. With seconds at or below zero no EX is sent, and a
            // plain SET also clears an earlier TTL, so the key ends up with no expiry.
            return OK.equals(
                    j.set(key, value, seconds > 0 ? SetParams.setParams().ex(seconds) : SetParams.setParams())
            ) ? ResultCode.SUCCESS : ResultCode.ERR_CACHE;
        }
    }

    @Override
    public ResultCode remove(String key) {
        try (Jedis j = pool.getResource()) {
            // The DEL count is discarded, so an absent key still returns SUCCESS.
            j.del(key);
            return ResultCode.SUCCESS;
        }
    }

    @Override
    public Long incr(String key, int expiredAfterSeconds) {
        try (Jedis j = pool.getResource()) {
            Long r = j.incr(key);
            // The expiry goes through j, so a call with a TTL holds one connection only.
            if (expiredAfterSeconds > 0) j.expire(key, expiredAfterSeconds);
            return r;
        }
    }

    @Override
    public Long decr(String key, int expiredAfterSeconds) {
        try (Jedis j = pool.getResource()) {
            Long r = j.decr(key);
            // As in incr, a positive TTL is restarted on every call, so the counter expires that
            // long after its last change.
            if (expiredAfterSeconds > 0) j.expire(key, expiredAfterSeconds);
            return r;
        }
    }

    @Override
    public ResultCode expire(String key, int expiredAfterSeconds) {
        try (Jedis j = pool.getResource()) {
            j.expire(key, expiredAfterSeconds);
            return ResultCode.SUCCESS;
        }
    }

    public String sentinelMasterName() {
        try (Jedis j = pool.getResource()) {
            // Meaningful only against a sentinel node: returns the name field of the first master
            // listed, or null when the sentinel reports none.
            List<Map<String, String>> masters = j.sentinelMasters();
            if (masters.isEmpty()) return null;
            LOGGER.info("sentinelMasters: " + masters.toString());
            Map<String, String> m = masters.get(0);
            return m.get("name");
        }
    }

    @Override
    public void close() {
        pool.destroy();
        LOGGER.info(cs.target() + " closed");
    }
}
