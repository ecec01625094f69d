/*
 * Name-only FieldInfo for Boolean values; leaving out the validator passes null, so validate then
 * returns SUCCESS for every value.
 */
package net.zenbebex.reflection;

import java.util.function.Function;

import net.zenbebex.ResultCode;

public class BooleanField extends FieldInfo<Boolean> {
  public BooleanField(String name, Function<Boolean, ResultCode> validator) {
    super(name, Boolean.class, validator);
  }

  public BooleanField(String name) {
    this(name, null);
  }
}
