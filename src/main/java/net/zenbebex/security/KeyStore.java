package net.zenbebex.security;

/**
 * The key store of an application; MainApplication.keyStore() has none to give.
 */
public interface KeyStore {
}
