package net.zenbebex.auth;

/**
 * Attached to an AuthScheme via credential(Credential) and read back through credential().
 */
public interface Credential {

    public String userName();
}
