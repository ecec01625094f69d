package net.zenbebex.auth;

import net.zenbebex.ResultCode;

public class KnwsHmacSha256 implements KnwsAuthScheme{
    @Override
    public boolean isSignatureRequired() {
        return true;
    }

    @Override
    public ResultCode validate(String authData) {
        // No key and no signed content reach this check, so the required signature cannot be
        // verified here and the data is refused.
        return ResultCode.ERR_INVALID;
    }
}
