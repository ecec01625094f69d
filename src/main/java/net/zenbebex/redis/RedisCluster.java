/*
 * Cache backed by a Redis Cluster through JedisCluster. The constructor gathers every host-port
 * from the connection string as seed nodes. It builds the cluster client with the string's
 * timeouts, retry count and auth parameter, confirms the link with an ECHO round trip, and
 * registers a shutdown hook that calls close. Each operation is one or two cluster commands, and
 * an expiredAfterSeconds at or below zero means no expiry.
 */
package net.zenbebex.redis;

import java.util.HashSet;
import java.util.Set;

import net.zenbebex.Kut3NetException;
import net.zenbebex.ResultCode;
import net.zenbebex.cache.Cache;
import net.zenbebex.util.ConnectionString;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.params.SetParams;

final class RedisCluster implements Cache {
    private static final String OK = "OK";
    private static final Logger LOGGER = LoggerFactory.getLogger(RedisCluster.class);

    private final ConnectionString cs;
    private final JedisCluster cluster;

    public RedisCluster(ConnectionString connStr) {
        LOGGER.info(connStr.toString());

        this.cs = connStr;
        Set<HostAndPort> hps = new HashSet<>();
        // The set collapses repeated host-port entries into one seed node.
        cs.forEachHostPort(hp -> hps.add(HostAndPort.parseString(hp.value())));

        GenericObjectPoolConfig gopc = new GenericObjectPoolConfig();
        cluster = new JedisCluster(hps, cs.connectTimeoutMs(), cs.soTimeoutMs(), cs.maxAttempts(), cs.param("auth"), gopc);
        // ECHO must return exactly the text sent; any other reply aborts construction with
        // Kut3NetException.
        if (!OK.equals(cluster.echo(OK))) {
            throw new Kut3NetException(cs.target() + " cannot connect");
        }
        LOGGER.info(cs.target() + " connected");
        Runtime.getRuntime().addShutdownHook(new Thread(() -> close()));
    }

    @Override
    public String get(String key) {
        return cluster.get(key);
    }

    @Override
    public ResultCode insert(String key, String value, int expiredAfterSeconds) {
        // With NX the server answers null when the key already exists, so insert returns ERR_CACHE
        // for an existing key and SUCCESS only when it created the key.
        return OK.equals(
                cluster.set(key, value, expiredAfterSeconds > 0 ? SetParams.setParams().nx().ex(expiredAfterSeconds) : SetParams.setParams().nx())
        ) ? ResultCode.SUCCESS : ResultCode.ERR_CACHE;
    }

    @Override
    public ResultCode set(String key, String value, int expiredAfterSeconds) {
        return OK.equals(
                cluster.set(key, value, expiredAfterSeconds > 0 ? SetParams.setParams().ex(expiredAfterSeconds) : SetParams.setParams())
        ) ? ResultCode.SUCCESS : ResultCode.ERR_CACHE;
    }

    @Override
    public ResultCode remove(String key) {
        // The DEL reply is ignored, so removing an absent key also returns SUCCESS.
        cluster.del(key);
        return ResultCode.SUCCESS;
    }

    @Override
    public Long incr(String key, int expiredAfterSeconds) {
        // INCR and EXPIRE are sent as two commands, and each call with a positive TTL restarts it.
        // Example: incr("hits", 60) on a missing key returns 1, and the key lives 60 s after the
        // last call.
        Long ret = cluster.incr(key);
        if (expiredAfterSeconds > 0) this.expire(key, expiredAfterSeconds);
        return ret;
    }

    @Override
    public Long decr(String key, int expiredAfterSeconds) {
        Long ret = cluster.decr(key);
        if (expiredAfterSeconds > 0) this.expire(key, expiredAfterSeconds);
        return ret;
    }

    @Override
    public ResultCode expire(String key, int expiredAfterSeconds) {
        cluster.expire(key, expiredAfterSeconds);
        return ResultCode.SUCCESS;
    }

    @Override
    public void close() {
        cluster.close();
        LOGGER.info(cs.target() + " closed");
    }
}
