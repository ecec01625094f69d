/*
 * Enumerates outcome codes, each bound to one ResultGroup at construction: success codes, failure
 * codes, codes that call for a further step, and an in-progress code; the group drives the
 * isNextStep and isFailed checks.
 */
package net.zenbebex;

public enum ResultCode {
    SUCCESS(ResultGroup.SUCCESS),
    OK(ResultGroup.SUCCESS),

    ERR_INSUFFICIENT_FUNDS(ResultGroup.FAILURE),
    ERR_MAX_AMOUNT(ResultGroup.FAILURE),
    ERR_MIN_AMOUNT(ResultGroup.FAILURE),
    ERR_AMOUNT_LIMIT_EXCEEDED(ResultGroup.FAILURE),
    ERR_FREQUENCY_LIMIT_EXCEEDED(ResultGroup.FAILURE),
    ERR_DUPLICATE(ResultGroup.FAILURE),
    ERR_INVALID(ResultGroup.FAILURE),
    ERR_GENERAL(ResultGroup.FAILURE),
    ERR_NOT_FOUND(ResultGroup.FAILURE),
    ERR_AUTH_EXPIRED(ResultGroup.FAILURE),
    ERR_AUTH_MAX_ATTEMPS(ResultGroup.FAILURE),
    ERR_AUTH_MAX_RESENT(ResultGroup.FAILURE),
    ERR_SOF_UNSUPPORTED(ResultGroup.FAILURE),
    ERR_BENEFICIARY_UNSUPPORTED(ResultGroup.FAILURE),
    ERR_BANK_DECLINED(ResultGroup.FAILURE),
    ERR_CACHE(ResultGroup.FAILURE),

    /**
     * ERR_CONFLICT and ERR_AUTH_UNMATCHED carry the ERR_ prefix yet belong to NEXT_STEP, so
     * isFailed() returns false and isNextStep() true for them.
     */
    ERR_CONFLICT(ResultGroup.NEXT_STEP),
    ERR_AUTH_UNMATCHED(ResultGroup.NEXT_STEP),
    NXT_AUTH_HOSTED(ResultGroup.NEXT_STEP),
    NXT_AUTH_WEB(ResultGroup.NEXT_STEP),

    PROCESSING(ResultGroup.PROCESSING);

    private final ResultGroup group;

    ResultCode(ResultGroup group) {
        this.group = group;
    }

    /**
     * PROCESSING and the SUCCESS-group codes return false from both isNextStep and isFailed, so
     * telling those two apart needs resultGroup().
     */
    public boolean isNextStep() {
        return this.group == ResultGroup.NEXT_STEP;
    }

    public boolean isFailed() {
        return this.group == ResultGroup.FAILURE;
    }

    public ResultGroup resultGroup() {
        return this.group;
    }
}
