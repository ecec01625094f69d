/*
 * Loads an INI file through Apache Commons Configuration and exposes each section as a Config
 * through child. Only child is overridden, so values must be read from a section; calling a getter
 * on IniFile itself throws UnsupportedOperationException.
 */
package net.zenbebex.config;

import net.zenbebex.Kut3NetException;

import org.apache.commons.configuration2.INIConfiguration;
import org.apache.commons.configuration2.builder.FileBasedConfigurationBuilder;
import org.apache.commons.configuration2.builder.fluent.Parameters;
import org.apache.commons.configuration2.ex.ConfigurationException;

public class IniFile implements Config {

    private final INIConfiguration config;

    public IniFile(String relativeFilePath) {
        try {
            config = new FileBasedConfigurationBuilder<INIConfiguration>(INIConfiguration.class)
                    .configure(new Parameters().hierarchical().setFileName(relativeFilePath))
                    .getConfiguration();
        } catch (ConfigurationException ex) {
            // The constructor declares no checked exceptions, so a load failure surfaces as this
            // unchecked wrapper.
            throw new Kut3NetException(ex);
        }
    }

    @Override
    public final Config child(String childName) {
        return new IniSection(config.getSection(childName));
    }
}
