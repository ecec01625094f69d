/*
 * Accumulates name/value pairs for a Form; numeric overloads convert to decimal strings first.
 */
package net.zenbebex.http;

public interface FormBuilder {
  FormBuilder set(String name, String value);

  default FormBuilder set(String name, long value) {
    return set(name, Long.toString(value));
  }

  default FormBuilder set(String name, int value) {
    return set(name, Integer.toString(value));
  }

  Form build();
}
