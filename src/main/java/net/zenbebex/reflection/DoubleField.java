/*
 * Name-only FieldInfo for Double values; leaving out the validator passes null, so validate then
 * returns SUCCESS for every value.
 */
package net.zenbebex.reflection;

import java.util.function.Function;

import net.zenbebex.ResultCode;

public class DoubleField extends FieldInfo<Double> {
  public DoubleField(String name, Function<Double, ResultCode> validator) {
    super(name, Double.class, validator);
  }

  public DoubleField(String name) {
    this(name, null);
  }
}
