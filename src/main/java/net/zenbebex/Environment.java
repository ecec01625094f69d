/*
 * Describes a runtime environment only through the environment type it reports.
 */
package net.zenbebex;

public interface Environment {
    EnvironmentType type();
}
