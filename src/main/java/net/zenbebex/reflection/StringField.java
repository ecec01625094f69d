/*
 * Name-only FieldInfo for String values; leaving out the validator passes null, so validate then
 * returns SUCCESS for every value.
 */
package net.zenbebex.reflection;

import java.util.function.Function;

import net.zenbebex.ResultCode;

public class StringField extends FieldInfo<String> {
  public StringField(String name, Function<String, ResultCode> validator) {
    super(name, String.class, validator);
  }

  public StringField(String name) {
    this(name, null);
  }
}
