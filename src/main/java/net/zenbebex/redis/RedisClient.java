/*
 * Factory that parses a connection string and picks a Cache implementation from its mode query
 * parameter: CLUSTER, SENTINEL or DIRECT.
 */
package net.zenbebex.redis;

import net.zenbebex.cache.Cache;
import net.zenbebex.util.ConnectionString;
import net.zenbebex.util.Strings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RedisClient {
    private static final Logger LOGGER = LoggerFactory.getLogger(RedisClient.class);

    public static Cache fromConnStr(String connStr) {
        ConnectionString connInfo = ConnectionString.from(connStr);
        // All three checks run before mode is read, so a string without a query fails here first.
        if (!connInfo.hasQuery()) throw new IllegalArgumentException("connStr not have query - " + connStr);
        if (!connInfo.hasTarget()) throw new IllegalArgumentException("connStr not have target - " + connStr);
        if (!connInfo.hasHostPort()) throw new IllegalArgumentException("connStr not have any host-port pair - " + connStr);

        String modeValue = connInfo.param("mode");
        RedisMode mode;
        // A blank mode becomes AUTO, and AUTO reaches the throwing branch of the switch, so a
        // connection string without mode always ends in UnsupportedOperationException.
        if (Strings.isNullOrBlank(modeValue)) {
            LOGGER.info(connInfo.target() + "'s connStr not have mode -> use " + RedisMode.AUTO);
            mode = RedisMode.AUTO;
        } else {
            // valueOf matches the exact upper-case constant name, so mode=sentinel or an unknown
            // word throws IllegalArgumentException.
            mode = RedisMode.valueOf(modeValue);
        }
        switch (mode) {
            case CLUSTER:
                return new RedisCluster(connInfo);
            case SENTINEL:
                return new RedisSentinel(connInfo);
            case DIRECT:
                return new RedisDirect(connInfo);
            case AUTO:
            default:
                throw new UnsupportedOperationException(mode.name() + " mode not implemented");
        }
    }
}
