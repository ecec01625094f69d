/*
 * Interface for a log builder: each log method takes a key and value and returns a LogBuilder, and
 * build returns a String.
 */
package net.zenbebex.rest;

import net.zenbebex.util.JsonLogBuilder;

public interface LogBuilder {

    static LogBuilder newInstance() {
        // Uses new, so each call returns a separate builder instance.
        return new JsonLogBuilder();
    }

    LogBuilder log(String key, String value);

    LogBuilder log(String key, int value);

    LogBuilder log(String key, long value);

    String build();

}
