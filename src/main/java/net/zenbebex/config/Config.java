/*
 * Abstracts named configuration values read as strings, numbers or lists, with nested sections
 * reached through child. Every getter defaults to throwing UnsupportedOperationException, so an
 * implementation supports only the lookups it overrides. getList without a separator delegates
 * using a comma.
 */
package net.zenbebex.config;

import net.zenbebex.util.Strings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface Config {

    String CONFIG_PATH_PROPERTY = "config";
    String DEFAULT_LIST_SEPARATOR = ",";
    Logger LOGGER = LoggerFactory.getLogger(Config.class);

    /**
     * Reads the "config" system property; when it is unset or blank it logs a warning and falls
     * back to the relative path "conf".
     */
    static String path() {
        String path = System.getProperty(CONFIG_PATH_PROPERTY);
        if (Strings.isNullOrBlank(path)) {
            LOGGER.warn("config path isNullOrBlank -> configPath=conf");
            path = "conf";
        }
        return path;
    }

    default Config child(String childName) {
        throw new UnsupportedOperationException();
    }

    default String getString(String propertyName) {
        throw new UnsupportedOperationException();
    }

    default Integer getInteger(String propertyName) {
        throw new UnsupportedOperationException();
    }

    default Double getDouble(String propertyName) {
        throw new UnsupportedOperationException();
    }

    default Long getLong(String propertyName) {
        throw new UnsupportedOperationException();
    }

    default String[] getList(String propertyName) {
        return getList(propertyName, DEFAULT_LIST_SEPARATOR);
    }

    default String[] getList(String propertyName, String separator) {
        throw new UnsupportedOperationException();
    }
}
