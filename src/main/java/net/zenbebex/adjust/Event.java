/*
 * Tracking event that renders itself as a form; newBuilder returns a fresh builder on each call.
 */
package net.zenbebex.adjust;

import net.zenbebex.http.Form;

public interface Event {
    static EventBuilder newBuilder() {
        return new Builder();
    }

    Form toForm();
}
