/*
 * Runnable demo that registers a handler for a phone-check event on the shared dispatcher, then
 * dispatches one event; the handler prints the event's phone data and its source device's id.
 */
package net.zenbebex;

import net.zenbebex.event.BaseEvent;
import net.zenbebex.event.EventDispatcher;

public final class TestEvent {
    private TestEvent() {
    }

    public static void main(String[] args) {
        EventDispatcher.INSTANCE.register(CheckPhoneEvent.class, (e) -> {
            System.out.println("Check phone '" + e.data() + "' from device '" + e.source().id() + "'");
        });

        // Registration above comes first so the handler is already in place when this dispatch
        // runs, printing the phone with device id "a".
        EventDispatcher.INSTANCE.dispatch(new CheckPhoneEvent("a", "0900000000"));
    }

    static class CheckPhoneEvent extends BaseEvent<Device, String> {
        CheckPhoneEvent(String deviceId, String phone) {
            // Wraps the bare device id in a Device so the handler can read it through
            // source().id().
            this(new Device(deviceId), phone);
        }

        CheckPhoneEvent(Device device, String data) {
            super(device, data);
        }
    }

    static class Device {
        private final String id;

        public Device(String id) {
            this.id = id;
        }

        public final String id() {
            return this.id;
        }
    }
}
