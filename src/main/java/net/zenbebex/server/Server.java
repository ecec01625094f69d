package net.zenbebex.server;

/**
 * A server of any kind; it adds no members.
 */
public interface Server {
}
