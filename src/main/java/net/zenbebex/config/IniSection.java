/*
 * Wraps one INI section and converts its string values, returning null for missing or blank
 * numeric values and an empty array for a missing or blank list.
 */
package net.zenbebex.config;

import net.zenbebex.util.Strings;

import org.apache.commons.configuration2.SubnodeConfiguration;

class IniSection implements Config {

    private final SubnodeConfiguration config;

    public IniSection(SubnodeConfiguration config) {
        this.config = config;
    }

    @Override
    public final String getString(String propertyName) {
        return config.getString(propertyName);
    }

    @Override
    public final Integer getInteger(String propertyName) {
        String str = getString(propertyName);
        if (Strings.isNullOrBlank(str)) {
            return null;
        }
        // Text that is not a valid int, such as "12a", throws NumberFormatException.
        return Integer.parseInt(str);
    }

    @Override
    public Double getDouble(String propertyName) {
        String str = getString(propertyName);
        if (Strings.isNullOrBlank(str)) {
            return null;
        }
        return Double.parseDouble(str);
    }

    @Override
    public Long getLong(String propertyName) {
        String str = getString(propertyName);
        if (Strings.isNullOrBlank(str)) {
            return null;
        }
        return Long.parseLong(str);
    }

    @Override
    public String[] getList(String propertyName, String separator) {
        String str = getString(propertyName);
        if (Strings.isNullOrBlank(str)) {
            return new String[0];
        }
        // The separator is a regular expression and parts are not trimmed: "a, b" with "," gives
        // "a" and " b", and "a,b," gives two elements because trailing empty strings are dropped.
        // Characters such as "|" or "." must be escaped.
        return str.split(separator);
    }
}
