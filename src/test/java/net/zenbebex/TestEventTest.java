/*
 * Runs TestEvent.main with System.out captured and checks that its check-phone event reaches a
 * handler that prints one line. It also checks that dispatching an event class with no registered
 * handler throws NullPointerException.
 */
package net.zenbebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.zenbebex.event.BaseEvent;
import net.zenbebex.event.EventDispatcher;

import org.junit.jupiter.api.Test;

class TestEventTest {

    @Test
    void mainDispatchesTheCheckPhoneEventToItsHandler() {
        final PrintStream out = System.out;
        final ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            TestEvent.main(new String[0]);
        } finally {
            // Restoring System.out in finally keeps later tests printing to the console even if
            // main throws.
            System.setOut(out);
        }
        assertEquals("Check phone '0900000000' from device 'a'", buf.toString().trim());
    }

    static class Unregistered extends BaseEvent<String, String> {
        Unregistered() {
            super("s", "d");
        }
    }

    @Test
    void anUnregisteredEventClassHasNoHandler() {
        assertThrows(NullPointerException.class, () -> EventDispatcher.INSTANCE.dispatch(new Unregistered()));
    }
}
