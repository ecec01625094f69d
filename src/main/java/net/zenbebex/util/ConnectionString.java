/*
 * Parses a connection string once in from, taking parts off the remaining text in a fixed order:
 * the scheme up to "://", then the query after the first "?", then the target after the first "/",
 * and last the comma-separated host:port list. The parsed parts are kept in fields for the
 * getters. The timeout, attempt and pool getters read numeric query parameters and use fixed
 * defaults when those are absent. toString gives back the input unchanged.
 */
package net.zenbebex.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * A connection string of the form {@code scheme://host1:port1,host2:port2/target?name=value&...}.
 * The scheme is optional; each part after it may be missing, which the has* methods tell.
 */
public final class ConnectionString {
    private final String value;
    private final List<HostPort> hostPorts = new ArrayList<>();
    private final Map<String, String> params = new HashMap<>();
    private String target;
    private boolean hasQuery;

    private ConnectionString(final String value) {
        this.value = value;
    }

    public static ConnectionString from(final String str) {
        final ConnectionString cs = new ConnectionString(str);
        String rest = str;
        int i = rest.indexOf("://");
        // The scheme is dropped and not stored; only the text after "://" is parsed further.
        if (-1 != i) rest = rest.substring(i + 3);

        // The query is cut off before the target is looked for, so a "/" inside a parameter value
        // is never read as the start of the target.
        i = rest.indexOf('?');
        if (-1 != i) {
            final String query = rest.substring(i + 1);
            rest = rest.substring(0, i);
            // With a bare trailing "?", hasQuery stays false, but split still yields one empty
            // string, which is stored as a parameter with an empty name and the value "".
            cs.hasQuery = !query.isEmpty();
            for (final String p : query.split("&")) {
                final int eq = p.indexOf('=');
                // A parameter without "=" maps to "", e.g. "a&b=1" gives a to "" and b to "1"; a
                // repeated name keeps its last value.
                if (-1 == eq) cs.params.put(p, "");
                else cs.params.put(p.substring(0, eq), p.substring(eq + 1));
            }
        }

        i = rest.indexOf('/');
        if (-1 != i) {
            // Everything after the first "/" is the target, further slashes included; with no "/"
            // the target stays null and hasTarget is false.
            cs.target = rest.substring(i + 1);
            rest = rest.substring(0, i);
        }

        for (final String hp : rest.split(",")) {
            // Blank entries, as in "h1:1,,h2:2" or an empty host list, are skipped instead of
            // rejected.
            if (Strings.isNullOrBlank(hp)) continue;
            // Splitting at the last colon lets the host contain colons, e.g. "::1:5432" gives host
            // "::1" and port 5432; a port that is not a number throws NumberFormatException.
            final int colon = hp.lastIndexOf(':');
            if (-1 == colon) throw new IllegalArgumentException("Invalid host-port '" + hp + "' - " + str);
            cs.hostPorts.add(new HostPort(hp.substring(0, colon), Integer.parseInt(hp.substring(colon + 1))));
        }
        return cs;
    }

    public boolean hasQuery() {
        return hasQuery;
    }

    public boolean hasTarget() {
        return !Strings.isNullOrBlank(target);
    }

    public boolean hasHostPort() {
        return !hostPorts.isEmpty();
    }

    /**
     * Null when the query does not name the parameter.
     */
    public String param(final String name) {
        return params.get(name);
    }

    public String target() {
        return target;
    }

    public void forEachHostPort(final Consumer<HostPort> consumer) {
        hostPorts.forEach(consumer);
    }

    public HostPort firstHostPort() {
        return hostPorts.isEmpty() ? null : hostPorts.get(0);
    }

    public int connectTimeoutMs() {
        return intParam("connectTimeout", 5000);
    }

    public int soTimeoutMs() {
        return intParam("soTimeout", 5000);
    }

    public int maxAttempts() {
        return intParam("maxAttempts", 5);
    }

    public int maxPoolSize() {
        return intParam("maxPoolSize", 8);
    }

    public int maxIdlePoolSize() {
        return intParam("maxIdlePoolSize", 8);
    }

    public int minIdlePoolSize() {
        return intParam("minIdlePoolSize", 0);
    }

    private int intParam(final String name, final int defaultValue) {
        final String v = params.get(name);
        // A missing or blank value gives the default, e.g. no connectTimeout gives 5000; a value
        // that is not a number throws NumberFormatException.
        return Strings.isNullOrBlank(v) ? defaultValue : Integer.parseInt(v);
    }

    @Override
    public String toString() {
        return value;
    }
}
