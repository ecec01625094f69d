/*
 * Holds an exact BigDecimal amount, built from text, int or long, with a currency that defaults to
 * VND and can be replaced fluently; accessors convert the amount to int, long or plain text.
 */
package net.zenbebex;

import java.math.BigDecimal;

public class Money {
    private final BigDecimal amount;
    private Currency currency = Currency.VND;

    public Money(String amount) {
        this.amount = new BigDecimal(amount);
    }

    public Money(int amount) {
        this.amount = new BigDecimal(amount);
    }

    public Money(long amount) {
        this.amount = new BigDecimal(amount);
    }

    public final Money currency(Currency currency) {
        this.currency = currency;
        return this;
    }

    public final Currency currency() {
        return currency;
    }

    /**
     * intValue drops any fraction and keeps only the low 32 bits, so "12.7" gives 12 and values
     * outside int range wrap.
     */
    public final int asInt() {
        return amount.intValue();
    }

    public final long asLong() {
        return amount.longValue();
    }

    /**
     * toPlainString never uses exponent notation, so an amount built from "1E+3" is returned as
     * "1000".
     */
    public final String asString() {
        return amount.toPlainString();
    }
}
