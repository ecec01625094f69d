/*
 * Parsed pieces of a request URI, built by DefaultUriPattern.parse; from(String) always assumes
 * POST.
 */
package net.zenbebex.rest;

import net.zenbebex.http.HttpMethod;

public interface UriPattern {
    static UriPattern from(HttpMethod method, String uri) {
        return DefaultUriPattern.parse(method, uri);
    }

    static UriPattern from(String uri) {
        return DefaultUriPattern.parse(HttpMethod.POST, uri);
    }

    //region elements
    String resourceType();

    String resourceId();

    String version();

    String propertyName();
    //endregion
}
