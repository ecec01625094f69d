/*
 * Base class for authorization schemes that keeps the raw payload from a request header.
 * validate() has the subclass parse that payload, logs the outcome and, only on success, hands the
 * object to a caller-supplied check. The type parameter T lets the fluent credential setter and
 * the check receive the concrete subclass.
 */
package net.zenbebex.auth;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.function.BiFunction;

import net.zenbebex.ResultCode;
import net.zenbebex.logging.LogBuilder;

public abstract class AuthScheme<T extends AuthScheme> {

    private final String authData;
    private Credential credential;

    public AuthScheme(String authData) {
        this.authData = authData;
    }

    public ResultCode validate(BiFunction<T, LogBuilder, ResultCode> validation, LogBuilder logBuilder) {
        ResultCode parseRetCode = parseAuthData();
        logBuilder.log("parseAuthData", parseRetCode);

        // A failed parse returns its own code, so the validation function runs only on parsed
        // data.
        if (ResultCode.SUCCESS != parseRetCode) {
            return parseRetCode;
        }

        // This unchecked cast is correct only when a subclass names itself as T, as BasicAuth and
        // BearerAuth do.
        return validation.apply((T) this, logBuilder);
    }

    public Charset charset() {
        // Used by subclasses to turn decoded payload bytes into text, which BasicAuth does when it
        // parses.
        return StandardCharsets.UTF_8;
    }

    public Credential credential() {
        return credential;
    }

    public T credential(Credential value) {
        this.credential = value;
        return (T) this;
    }

    public boolean hasSignedHeaders() {
        return false;
    }

    public boolean isSignatureRequired() {
        return false;
    }

    protected final String authData() {
        return authData;
    }

    protected abstract ResultCode parseAuthData();

    protected abstract String scheme();

    @Override
    public String toString() {
        // Returns the raw payload, which is null for objects built from a user and key unless a
        // subclass overrides this.
        return authData;
    }
}
