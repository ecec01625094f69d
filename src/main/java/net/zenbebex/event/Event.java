/*
 * Contract for an event: the object that raised it and its payload.
 */
package net.zenbebex.event;

public interface Event<T, V> {
  T source();

  V data();
}
