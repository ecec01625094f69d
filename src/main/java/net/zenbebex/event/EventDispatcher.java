/*
 * Process-wide singleton that routes each event to one handler, looked up by the canonical name of
 * the event's runtime class, so a handler must be registered for that exact class before dispatch.
 */
package net.zenbebex.event;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum EventDispatcher {
  INSTANCE;

  private final Map<String, EventHandler> handlers;

  private EventDispatcher() {
    handlers = new ConcurrentHashMap<>();
  }

  @SuppressWarnings("unchecked")
  public <T, V> void register(Class<? extends Event<T, V>> eventClass, EventHandler<T, V> handler) {
    // A second registration for the same class replaces the first.
    handlers.put(eventClass.getCanonicalName(), handler);
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  public <T, V> void dispatch(Event<T, V> event) {
    EventHandler handler = handlers.get(event.getClass().getCanonicalName());
    handler.handle(event);
  }

}
