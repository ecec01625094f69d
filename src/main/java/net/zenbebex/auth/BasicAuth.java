package net.zenbebex.auth;

import java.nio.charset.Charset;
import java.util.Base64;

import net.zenbebex.ResultCode;

public final class BasicAuth extends AuthScheme<BasicAuth> {

    private String user;
    private String key;

    public static final String SCHEME = "Basic ";

    /**
     * Built from parts with no auth data. toString encodes user and key instead of returning raw
     * data.
     */
    public BasicAuth(String user, String pass) {
        super(null);
        this.user = user;
        this.key = pass;
    }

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
        // Example: user "u" and key "p" give "Basic dTpw".
        return SCHEME + Base64.getEncoder().encodeToString((user + ':' + key).getBytes(Charset.defaultCharset()));
    }

    @Override
    protected ResultCode parseAuthData() {
        String auth;
        try {
            // Input that is not valid Base64 gives ERR_INVALID instead of an exception.
            auth = new String(java.util.Base64.getDecoder().decode(authData()), this.charset());
        } catch (IllegalArgumentException ex) {
            return ResultCode.ERR_INVALID;
        }

        // Exactly two parts are needed: "u:p" gives user "u" and key "p", while "u:" splits into
        // one part and is invalid.
        String[] authParts = auth.split(":");
        if (2 != authParts.length) {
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
