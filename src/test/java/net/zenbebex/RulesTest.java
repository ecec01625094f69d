/*
 * Checks small rules of the core types: which result codes count as failed or as a next step, how
 * Money narrows a long to int and parses text, and what each validation singleton returns for
 * null, empty, blank and NaN input.
 */
package net.zenbebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.zenbebex.validation.NotNull;
import net.zenbebex.validation.NotNullAndBlank;
import net.zenbebex.validation.NotNullDouble;

import org.junit.jupiter.api.Test;

class RulesTest {

    @Test
    void resultCodeGroups() {
        assertTrue(ResultCode.ERR_CACHE.isFailed());
        // ERR_CONFLICT belongs to the next-step group rather than the failed group, so a code
        // named ERR_ is not always a failure.
        assertFalse(ResultCode.ERR_CONFLICT.isFailed());
        assertTrue(ResultCode.ERR_CONFLICT.isNextStep());
        assertFalse(ResultCode.SUCCESS.isFailed() || ResultCode.SUCCESS.isNextStep());
        assertEquals(ResultGroup.PROCESSING, ResultCode.PROCESSING.resultGroup());
    }

    @Test
    void moneyPastIntRangeKeepsTheLowBits() {
        // The cast keeps the low 32 bits: 3,000,000,000 minus 2^32 gives -1,294,967,296, which
        // asInt has to match.
        assertEquals((int) 3_000_000_000L, new Money(3_000_000_000L).asInt());
        assertEquals(3_000_000_000L, new Money("3000000000").asLong());
        assertEquals(Currency.VND, new Money(1).currency());
    }

    @Test
    void validationFunctions() {
        assertEquals(ResultCode.ERR_INVALID, NotNull.INSTANCE.apply(null));
        // NotNull passes the empty string, unlike NotNullAndBlank, which also refuses
        // whitespace-only text.
        assertEquals(ResultCode.SUCCESS, NotNull.INSTANCE.apply(""));
        assertEquals(ResultCode.ERR_INVALID, NotNullAndBlank.INSTANCE.apply("  "));
        assertEquals(ResultCode.SUCCESS, NotNullAndBlank.INSTANCE.apply("a"));
        assertEquals(ResultCode.ERR_INVALID, NotNullDouble.INSTANCE.apply(null));
        // NaN is not null, so NotNullDouble passes it.
        assertEquals(ResultCode.SUCCESS, NotNullDouble.INSTANCE.apply(Double.NaN));
    }
}
