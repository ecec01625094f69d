/*
 * Cache over a Redis master found through Sentinel, served by a JedisSentinelPool. The constructor
 * takes every host-port as a sentinel address and sizes the pool from the connection string. It
 * uses masterName from the string; when that is blank, it asks the first host-port through a
 * temporary unauthenticated RedisDirect. Operations borrow one connection per call in
 * try-with-resources, and this class also implements hash reads and writes through getMap and
 * setMap. A shutdown hook destroys the pool.
 */
package net.zenbebex.redis;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.zenbebex.ResultCode;
import net.zenbebex.cache.Cache;
import net.zenbebex.util.ConnectionString;
import net.zenbebex.util.Strings;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisSentinelPool;
import redis.clients.jedis.params.SetParams;
import redis.clients.jedis.util.Pool;

final class RedisSentinel implements Cache {
    private static final String OK = "OK";
    private static final Logger LOGGER = LoggerFactory.getLogger(RedisSentinel.class);

    private final ConnectionString cs;
    private final Pool<Jedis> pool;

    public RedisSentinel(ConnectionString connStr) {
        this.cs = connStr;
        String auth = cs.param("auth");
        Set<String> sentinels = new HashSet<>();
        cs.forEachHostPort(hp -> sentinels.add(hp.value()));
        GenericObjectPoolConfig gopc = new GenericObjectPoolConfig();
        // Max total, max idle and min idle come from the connection string, while the cluster and
        // direct clients keep the pool defaults.
        gopc.setMaxTotal(connStr.maxPoolSize());
        gopc.setMaxIdle(connStr.maxIdlePoolSize());
        gopc.setMinIdle(connStr.minIdlePoolSize());
        String connectTimeoutConfig = cs.param("connectTimeout");
        int connectTimeout;
        // The timeout is in milliseconds and defaults to 5000 when the connectTimeout parameter is
        // blank.
        if (Strings.isNullOrBlank(connectTimeoutConfig)) connectTimeout = 5000;
        else connectTimeout = Integer.parseInt(connectTimeoutConfig);

        String masterName = cs.param("masterName");
        if (Strings.isNullOrBlank(masterName)) {
            // ask the first sentinel for the name of its monitored master
            RedisDirect rd = new RedisDirect(connStr, true);
            try {
                masterName = rd.sentinelMasterName();
                LOGGER.warn("Auto detected masterName: " + masterName);
            } finally {
                // The temporary pool is closed before the check, even when the query throws, so
                // detection failure does not leave it open.
                rd.close();
            }
            // A sentinel that monitors no master yields null here, which ends construction with
            // IllegalArgumentException.
            if (Strings.isNullOrBlank(masterName)) throw new IllegalArgumentException("connStr not have masterName");
        }

        if (Strings.isNullOrBlank(auth)) {
            pool = new JedisSentinelPool(masterName, sentinels, gopc, connectTimeout);
        } else {
            pool = new JedisSentinelPool(masterName, sentinels, gopc, connectTimeout, auth);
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
            // With NX an existing key makes SET return null, giving ERR_CACHE; SUCCESS means this
            // call created the key.
            return OK.equals(
                    j.set(key, value, expiredAfterSeconds > 0 ? SetParams.setParams().nx().ex(expiredAfterSeconds) : SetParams.setParams().nx())
            ) ? ResultCode.SUCCESS : ResultCode.ERR_CACHE;
        }
    }

    @Override
    public ResultCode set(String key, String value, int expiredAfterSeconds) {
        try (Jedis j = pool.getResource()) {
            // Overwrites unconditionally; without a positive TTL no EX is sent, and the key ends
            // up with no expiry.
            return OK.equals(
                    j.set(key, value, expiredAfterSeconds > 0 ? SetParams.setParams().ex(expiredAfterSeconds) : SetParams.setParams())
            ) ? ResultCode.SUCCESS : ResultCode.ERR_CACHE;
        }
    }

    @Override
    public ResultCode remove(String key) {
        try (Jedis j = pool.getResource()) {
            // The DEL result is ignored, so removing a missing key also returns SUCCESS.
            j.del(key);
            return ResultCode.SUCCESS;
        }
    }

    @Override
    public Long incr(String key, int expiredAfterSeconds) {
        try (Jedis j = pool.getResource()) {
            Long v = j.incr(key);
            // The expiry goes through j, so a call with a TTL holds one connection only.
            if (expiredAfterSeconds > 0) j.expire(key, expiredAfterSeconds);
            return v;
        }
    }

    @Override
    public Long decr(String key, int expiredAfterSeconds) {
        try (Jedis j = pool.getResource()) {
            Long v = j.decr(key);
            // As in incr, a positive TTL is restarted on each call, so the counter lives that long
            // after its last change.
            if (expiredAfterSeconds > 0) j.expire(key, expiredAfterSeconds);
            return v;
        }
    }

    @Override
    public ResultCode expire(String key, int expiredAfterSeconds) {
        try (Jedis j = pool.getResource()) {
            j.expire(key, expiredAfterSeconds);
            return ResultCode.SUCCESS;
        }
    }

    @Override
    public Map<String, String> getMap(String key, String... fields) {
        try (Jedis j = pool.getResource()) {
            Map<String, String> m;
            // With no fields the whole hash is read, and an absent key gives an empty map.
            if (0 == fields.length) {
                m = j.hgetAll(key);
            } else {
                // HMGET returns values in the order of fields, so the loop pairs them by index. A
                // missing field maps to null, and a field named twice keeps one entry. Example:
                // fields a and b with only a stored gives {a=value, b=null}.
                List<String> ls = j.hmget(key, fields);
                int i = 0;
                m = new HashMap<>(ls.size());
                for (String f : fields) {
                    m.put(f, ls.get(i++));
                }
            }
            return m;
        }
    }

    @Override
    public ResultCode setMap(String key, Map<String, String> map, int expiredAfterSeconds) {
        try (Jedis j = pool.getResource()) {
            // A non-OK reply returns ERR_CACHE before any EXPIRE, so the TTL is touched only after
            // a successful write; with a TTL at or below zero, any earlier expiry on the hash is
            // kept.
            if (!OK.equals(j.hmset(key, map))) return ResultCode.ERR_CACHE;
            if (expiredAfterSeconds > 0) j.expire(key, expiredAfterSeconds);
            return ResultCode.SUCCESS;
        }
    }

    @Override
    public void close() {
        pool.destroy();
        LOGGER.info(cs.target() + " closed");
    }
}
