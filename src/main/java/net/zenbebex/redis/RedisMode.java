package net.zenbebex.redis;

/**
 * Selected by the case-sensitive "mode" connection-string parameter. AUTO is the default but is
 * not implemented.
 */
public enum RedisMode {
    AUTO,
    DIRECT,
    SENTINEL,
    CLUSTER
}
