/*
 * Picks an AuthScheme for an incoming request through a replaceable detector held by the enum
 * singleton. The default detector reads the Authorization header, falls back to X-API-Key, and
 * splits the value at the first space into a scheme name and a payload. It returns null after
 * logging an error when no header, no scheme or an unknown scheme is found.
 */
package net.zenbebex.auth;

import java.util.function.BiFunction;

import net.zenbebex.logging.LogBuilder;
import net.zenbebex.rest.Context;

public enum AuthSchemes {

    INSTANCE;

    private static final String ERROR = "error";
    /**
     * This detector is shared by all callers of INSTANCE, so replacing it changes detection for
     * the whole process.
     */
    private BiFunction<Context, LogBuilder, AuthScheme> schemeDetector = this::getScheme0;

    public AuthScheme getScheme(Context ctx, LogBuilder logBuilder) {
        return schemeDetector.apply(ctx, logBuilder);
    }

    public void schemeDetector(BiFunction<Context, LogBuilder, AuthScheme> detector) {
        this.schemeDetector = detector;
    }

    private AuthScheme getScheme0(Context ctx, LogBuilder logBuilder) {
        String authorization = ctx.header("Authorization");
        // Only the presence of the header is logged, never its value.
        logBuilder.log("Authorization", null == authorization ? null : "<redacted>");

        if (null == authorization) {
            // The X-API-Key value must also carry a scheme prefix such as "APIKey abc", because a
            // bare key has no space and is rejected below.
            authorization = ctx.header("X-API-Key");
            logBuilder.log("X-API-Key", null == authorization ? null : "<redacted>");

            if (null == authorization) {
                logBuilder.error("Both Authorization and X-API-Key are null");
                return null;
            }
        }

        // For "Bearer abc" the space sits at index 6, which gives scheme "Bearer" and payload
        // "abc".
        int spaceIndex = authorization.indexOf(" ");
        if (-1 == spaceIndex) {
            logBuilder.error("Invalid authorization: missing auth-scheme");
            return null;
        }

        String scheme = authorization.substring(0, spaceIndex);
        // Scheme names are case-sensitive, so "bearer abc" ends up as unsupported.
        switch (scheme) {
            case "Basic":
                return new BasicAuth(authorization.substring(spaceIndex + 1));

            case "Bearer":
            // APIKey values are handled the same way as bearer tokens, so their payload is kept
            // unchanged.
            case "APIKey":
                return new BearerAuth(authorization.substring(spaceIndex + 1));
        }

        logBuilder.error("Unsupported auth-scheme: " + scheme);
        return null;
    }
}
