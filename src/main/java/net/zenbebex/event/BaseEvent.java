/*
 * Holds an event's source and payload, set once at construction and exposed through final
 * accessors that subclasses cannot override.
 */
package net.zenbebex.event;

public abstract class BaseEvent<T, V> implements Event<T, V> {
  private final T source;
  private final V data;

  public BaseEvent(T source, V data) {
    this.source = source;
    this.data = data;
  }

  @Override
  public final T source() {
    return source;
  }

  @Override
  public final V data() {
    return data;
  }
}
