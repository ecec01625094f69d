/*
 * Name-only FieldInfo for Integer values; leaving out the validator passes null, so validate then
 * returns SUCCESS for every value.
 */
package net.zenbebex.reflection;

import java.util.function.Function;

import net.zenbebex.ResultCode;

public class IntegerField extends FieldInfo<Integer> {
  public IntegerField(String name, Function<Integer, ResultCode> validator) {
    super(name, Integer.class, validator);
  }

  public IntegerField(String name) {
    this(name, null);
  }
}
