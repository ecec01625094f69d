/*
 * Lifecycle contract with a start and a stop operation, neither returning a value.
 */
package net.zenbebex;

public interface Service {
    void start();

    void stop();
}
