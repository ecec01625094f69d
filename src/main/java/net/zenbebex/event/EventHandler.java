/*
 * Callback that receives an event dispatched for its registered class.
 */
package net.zenbebex.event;

@FunctionalInterface
public interface EventHandler<T, V> {
  void handle(Event<T, V> event);
}
