/*
 * HTTP Basic scheme used in two ways. Built from a user and key, it makes an outgoing header value
 * through toString(). Built from a request payload, it decodes that payload as Base64 during
 * validation and fills user and key from it.
 */
package net.zenbebex.auth;

import java.nio.charset.Charset;
import java.util.Base64;

import net.zenbebex.ResultCode;

public final class BasicAuth extends AuthScheme<BasicAuth> {

    private String user;
    private String key;

    public static final String SCHEME = "Basic ";

    public BasicAuth(String user, String pass) {
        // Objects built this way have no payload to parse; they are meant for toString(), not for
        // validate().
        super(null);
        this.user = user;
        this.key = pass;
    }

    /**
     * Protected, so this payload path is used from within the package, as AuthSchemes does.
     */
    protected BasicAuth(String base64) {
        super(base64);
    }

    public String user() {
        return user;
    }

    public String key() {
        return key;
    }

    @Override
    public String toString() {
        // Returns the whole header value, prefix included; user "u" and key "p" encode the text
        // "u:p".
        return SCHEME + Base64.getEncoder().encodeToString((user + ':' + key).getBytes(Charset.defaultCharset()));
    }

    @Override
    protected ResultCode parseAuthData() {
        String auth;
        try {
            auth = new String(Base64.getDecoder().decode(authData()), this.charset());
        } catch (IllegalArgumentException ex) {
            // Malformed Base64 gives ERR_INVALID instead of letting the exception escape
            // validate().
            return ResultCode.ERR_INVALID;
        }

        // Split at the first colon only: "u:p" gives user "u" and key "p", "u:a:b" gives key "a:b",
        // while "u:" has an empty key and is invalid.
        String[] authParts = auth.split(":", 2);
        // Text with no colon yields one part and is rejected, while ":p" passes with an empty
        // user.
        if (2 != authParts.length || authParts[1].isEmpty()) {
            return ResultCode.ERR_INVALID;
        }

        user = authParts[0];
        key = authParts[1];
        return ResultCode.SUCCESS;
    }

    @Override
    protected String scheme() {
        return SCHEME;
    }
}
