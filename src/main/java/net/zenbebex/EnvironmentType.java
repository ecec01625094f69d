/*
 * Named kind of environment; every is-check returns false by default, so an implementation
 * overrides only the checks that should report true.
 */
package net.zenbebex;

public interface EnvironmentType {
    String name();
    default boolean isDev(){
        return false;
    }
    default boolean isTest(){
        return false;
    }
    default boolean isSandbox(){
        return false;
    }
    default boolean isStaging(){
        return false;
    }
    default boolean isProduction(){
        return false;
    }
}
