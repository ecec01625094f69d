/*
 * Turns an external service's error code string into a ResultCode; as a functional interface it
 * can be written as a lambda.
 */
package net.zenbebex;

@FunctionalInterface
public interface ResultCodeMapper {
    ResultCode map(String serviceErrorCode);
}
