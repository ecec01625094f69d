/*
 * Keeps one process-wide table from URI-derived keys to handlers. The same replaceable key
 * function turns a UriPattern into a key both when set registers a handler and when get looks one
 * up.
 */
package net.zenbebex.rest;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum UriHandlerManager {
    INSTANCE;

    /**
     * Alternative key functions for detectKey; V1 appends the resource id when there is one, so
     * for example version "v1", type "users" and id "42" give "v1users42".
     */
    public static final Function<UriPattern, String> URI_PATTERN_V1 = u -> u.version()
        + u.resourceType() + (u.resourceId() == null ? "" : u.resourceId());

    public static final Function<UriPattern, String> URI_PATTERN_V2 = u -> u.version()
        + u.resourceType();

    private final Logger logger = LoggerFactory.getLogger(UriHandlerManager.class);
    private final Map<String, Handler> handlers = new HashMap<>();
    /**
     * Replacing this after handlers are registered leaves earlier keys built the old way, so get
     * may no longer find them.
     */
    private Function<UriPattern, String> key = this::key;

    public UriHandlerManager set(UriPattern uri, Handler handler) {
        String keyWord = key.apply(uri);
        logger.info("Set handler '" + handler.getClass().getCanonicalName()
            + "' for path '" + keyWord + "'");
        // A second handler under the same key replaces the first.
        handlers.put(keyWord, handler);
        return this;
    }

    public UriHandlerManager set(String uri, Handler handler) {
        // String URIs are parsed as POST requests by UriPattern.from.
        return set(UriPattern.from(uri), handler);
    }

    public Handler get(UriPattern uri) {
        // Returns null when no handler is registered under the key.
        return handlers.get(key.apply(uri));
    }

    public UriHandlerManager detectKey(Function<UriPattern, String> func) {
        key = func;
        return this;
    }

    /**
     * The default key joins version and resource type, plus the property name when present; the
     * resource id is never part of it.
     */
    private String key(UriPattern uri) {
        String tmp = uri.version() + uri.resourceType();
        if (null == uri.propertyName())
            return tmp;
        return tmp + uri.propertyName();
    }
}
