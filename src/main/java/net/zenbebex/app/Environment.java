/*
 * Maps deployment environments to enum constants that each carry a short string value. from()
 * turns a system-property string into a constant, and value() gives back that string for building
 * file names.
 */
package net.zenbebex.app;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum Environment {

    DEV("development"),
    TEST("test"),
    SANDBOX("sandbox"),
    STAGING("stg"),
    PRODUCTION("prod");

    /**
     * These string constants repeat the constructor arguments because switch case labels must be
     * compile-time constants, which the instance field value is not.
     */
    private static final String DEV_VALUE = "development";
    private static final String TEST_VALUE = "test";
    private static final String SANDBOX_VALUE = "sandbox";
    private static final String STAGING_VALUE = "stg";
    private static final String PRODUCTION_VALUE = "prod";
    private static final Logger LOGGER = LoggerFactory.getLogger(Environment.class);
    /**
     * Used by AppConfig to name the config file, so changing a value renames the file that gets
     * loaded.
     */
    private final String value;

    Environment(String value) {
        this.value = value;
    }

    public final String value() {
        return this.value;
    }

    public final boolean isDev() {
        return this == DEV;
    }

    public final boolean isTest() {
        return this == TEST;
    }

    public final boolean isSandbox() {
        return this == SANDBOX;
    }

    public final boolean isStaging() {
        return this == STAGING;
    }

    public final boolean isProduction() {
        return this == PRODUCTION;
    }

    /**
     * A null value falls back to {@link #DEV}.
     *
     * @throws IllegalArgumentException if the value is unknown
     */
    public static Environment from(String str) {
        if (null == str) {
            // Only a missing value falls back quietly with this warning; an empty string is not
            // null and reaches the switch, where it throws.
            LOGGER.warn("str is null -> Environment=" + DEV.value);
            return DEV;
        }

        // Matching is exact and case-sensitive, so "stg" maps to STAGING while "staging" or "PROD"
        // throw.
        switch (str) {
            case DEV_VALUE:
                return DEV;
            case TEST_VALUE:
                return TEST;
            case SANDBOX_VALUE:
                return SANDBOX;
            case STAGING_VALUE:
                return STAGING;
            case PRODUCTION_VALUE:
                return PRODUCTION;
            default:
                throw new IllegalArgumentException("Unknown '" + str + "' environment");
        }
    }
}
