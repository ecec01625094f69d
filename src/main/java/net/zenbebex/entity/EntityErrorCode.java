/*
 * Entity error codes whose text form is the constant name with an ERR_ prefix.
 */
package net.zenbebex.entity;

import net.zenbebex.ErrorCode;

public enum EntityErrorCode implements ErrorCode {

    NOT_FOUND,
    SYSTEM;

    @Override
    public final String asString() {
        // NOT_FOUND yields ERR_NOT_FOUND.
        return "ERR_" + this.name();
    }
}
