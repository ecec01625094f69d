/*
 * Caps how many distinct values may be recorded per group value; values are recorded with incr and
 * tested with isExceeded, which checkLimit turns into the error code or null.
 */
package net.zenbebex.fraud;

public interface Limiter {
  String groupName();

  default String distinctName() {
    return groupName();
  }

  /**
   * True only when a separate distinct field is configured, so incr must store it alongside the
   * group field.
   */
  default boolean isIncrFieldRequired() {
    return !groupName().equals(distinctName());
  }

  String errCode();

  boolean isExceeded(String groupValue, String distinctValue);

  default void incr(String value) {
    incr(value, null);
  }

  void incr(String groupValue, String distinctValue);

  default String checkLimit(String groupValue, String distinctValue) {
    if (isExceeded(groupValue, distinctValue)) {
      return errCode();
    } else {
      return null;
    }
  }
}
