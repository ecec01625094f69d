package net.zenbebex.auth;

import net.zenbebex.ResultCode;

public class KnwsHmacSha256 implements AuthScheme{
    @Override
    public boolean isSignatureRequired() {
        return true;
    }

    @Override
    public ResultCode validate(String authData) {
        return ResultCode.SUCCESS;
    }
}
