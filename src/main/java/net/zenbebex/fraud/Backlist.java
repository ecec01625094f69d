/*
 * Defines a single-method contract for testing whether a given string is contained.
 */
package net.zenbebex.fraud;

public interface Backlist {
    boolean has(String value);
}
