/*
 * Bearer or API-key scheme whose token is kept unchanged as the raw payload. Parsing always
 * succeeds, so validation depends entirely on the caller's function, and user and key are set only
 * by the two-argument constructor.
 */
package net.zenbebex.auth;

import net.zenbebex.ResultCode;

public final class BearerAuth extends AuthScheme<BearerAuth> {

    private String user;
    private String key;

    public static final String SCHEME = "Bearer ";

    public BearerAuth(String user, String pass) {
        super(null);
        this.user = user;
        this.key = pass;
    }

    public BearerAuth(String base64) {
        // The payload is stored as given and is never decoded.
        super(base64);
    }

    public String user() {
        return user;
    }

    public String key() {
        return key;
    }

    @Override
    protected ResultCode parseAuthData() {
        // There is nothing to parse, so any token, even an empty one, reaches the validation
        // function.
        return ResultCode.SUCCESS;
    }

    @Override
    protected String scheme() {
        return SCHEME;
    }
}
