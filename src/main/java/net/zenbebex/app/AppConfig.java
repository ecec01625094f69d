/*
 * Builds the default configuration by loading an INI file picked by the current application
 * environment.
 */
package net.zenbebex.app;

import net.zenbebex.config.Config;
import net.zenbebex.config.IniFile;

public interface AppConfig {

    static Config getDefault() {
        // For environment TEST the file is Config.path() followed by "/test.config.ini", so the
        // name follows Environment.value() and not the constant name.
        return new IniFile(Config.path() + '/' + MainApplication.environment().value() + ".config.ini");
    }
}
