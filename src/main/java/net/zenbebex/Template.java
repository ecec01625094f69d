/*
 * Produces a T from a source T filled in with the given arguments.
 */
package net.zenbebex;

public interface Template<T> {
    T fill(T src, Object... args);
}
