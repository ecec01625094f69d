/*
 * Singleton validator for boxed Double values: SUCCESS for any non-null value, NaN included, and
 * ERR_INVALID for null.
 */
package net.zenbebex.validation;

import java.util.function.Function;

import net.zenbebex.ResultCode;

public enum NotNullDouble implements Function<Double, ResultCode> {
    INSTANCE;
    
    @Override
    public ResultCode apply(Double t) {
        return (null != t) ? ResultCode.SUCCESS : ResultCode.ERR_INVALID;
    }
}
