/*
 * Singleton string validator that returns ERR_INVALID whenever Strings.isNullOrBlank reports the
 * input null or blank, and SUCCESS otherwise.
 */
package net.zenbebex.validation;

import java.util.function.Function;

import net.zenbebex.ResultCode;
import net.zenbebex.util.Strings;

public enum NotNullAndBlank implements Function<String, ResultCode> {
    INSTANCE;
    
    @Override
    public ResultCode apply(String str) {
        if (Strings.isNullOrBlank(str)) {
            return ResultCode.ERR_INVALID;
        }
        return ResultCode.SUCCESS;
    }
}
