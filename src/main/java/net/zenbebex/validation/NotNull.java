/*
 * Singleton validator that returns SUCCESS for any non-null object and ERR_INVALID for null.
 */
package net.zenbebex.validation;

import java.util.function.Function;

import net.zenbebex.ResultCode;

public enum NotNull implements Function<Object, ResultCode> {
    INSTANCE;
    
    @Override
    public ResultCode apply(Object t) {
        return (null != t) ? ResultCode.SUCCESS : ResultCode.ERR_INVALID;
    }
}
