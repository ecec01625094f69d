/*
 * Gives an application's name, environment and config; keyStore throws
 * UnsupportedOperationException unless an implementation overrides it.
 */
package net.zenbebex;

import net.zenbebex.security.KeyStore;

public interface MainApplication {
    String name();
    Environment environment();
    AppConfig config();
    default KeyStore keyStore(){
        throw new UnsupportedOperationException("Unsupported");
    }
}
