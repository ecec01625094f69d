/*
 * Contract for an authentication scheme that states whether a signature is required and validates
 * auth data into a result code.
 */
package net.zenbebex.auth;

import net.zenbebex.ResultCode;

public interface KnwsAuthScheme {
    boolean isSignatureRequired();

    ResultCode validate(String authData);
}
