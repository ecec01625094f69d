package net.zenbebex.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class Strings {

    /**
     * Text logged in place of a missing value.
     */
    public static final String NULL = "null";

    private Strings() {
    }

    public static boolean isNullOrBlank(final String str) {
        return null == str || str.isBlank();
    }

    /**
     * The throwable with its stack trace, or NULL for null.
     */
    public static String toString(final Throwable throwable) {
        if (null == throwable) {
            return NULL;
        }
        final StringWriter sw = new StringWriter();
        throwable.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
