/*
 * Mutable outcome holder that pairs a ResultCode with optional data and an exception; each setter
 * returns this so calls chain, and every field stays null until set.
 */
package net.zenbebex;

public class Result<T> {
    private ResultCode code;
    private T data;
    private Throwable throwable;

    public final Result<T> code(ResultCode code) {
        this.code = code;
        return this;
    }

    public final ResultCode code() {
        return this.code;
    }

    public final Result<T> data(T data) {
        this.data = data;
        return this;
    }

    public final T data() {
        return this.data;
    }

    public final Result<T> exception(Throwable throwable) {
        this.throwable = throwable;
        return this;
    }

    public final Throwable exception() {
        return this.throwable;
    }
}
