/*
 * Configuration type for the application; it adds nothing to the Config contract.
 */
package net.zenbebex;

import net.zenbebex.config.Config;

public interface AppConfig extends Config {
}
