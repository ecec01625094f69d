package net.zenbebex.auth;

public interface Authorization {
    /**
     * Returns a {@code String} to identify the caller.
     */
    String caller();


    default boolean validate() {
        return false;
    }

    /**
     * Returns {@code this} as a {@link BasicAuth} if this is a basic authentication;
     * null otherwise.
     */
    default BasicAuth asBasicAuth() {
        return null;
    }

    /**
     * Returns {@code this} as a {@link KnwsAuthScheme} if this is a Kut3 net authentication;
     * null otherwise.
     */
    default KnwsAuthScheme asKut3NetAuth() {
        return null;
    }
}
