/*
 * Unchecked exception carrying either a message or a wrapped cause, so callers need no throws
 * clause.
 */
package net.zenbebex;

public class Kut3NetException extends RuntimeException {
    public Kut3NetException(String message) {
        super(message);
    }

    public Kut3NetException(Throwable throwable) {
        super(throwable);
    }
}
