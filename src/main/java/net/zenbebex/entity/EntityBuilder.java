package net.zenbebex.entity;

import javax.servlet.http.HttpServletRequest;

/**
 * Makes a T from an HTTP request: call from, which returns the builder for chaining, then build.
 */
public interface EntityBuilder<T extends Entity>
{
    EntityBuilder<T> from(HttpServletRequest httpRequest);

    T build();
}
