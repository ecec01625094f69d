/*
 * The four categories every ResultCode falls into, read by its isNextStep and isFailed checks.
 */
package net.zenbebex;

public enum ResultGroup {
    SUCCESS,
    NEXT_STEP,
    FAILURE,
    PROCESSING
}
