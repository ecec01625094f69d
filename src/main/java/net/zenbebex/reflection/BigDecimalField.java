/*
 * Binds a field name to the BigDecimal type and an optional validator; the name-only constructor
 * passes a null validator, which validate treats as success.
 */
package net.zenbebex.reflection;

import java.math.BigDecimal;
import java.util.function.Function;

import net.zenbebex.ResultCode;

public class BigDecimalField extends FieldInfo<BigDecimal> {
  public BigDecimalField(String name, Function<BigDecimal, ResultCode> validator) {
    super(name, BigDecimal.class, validator);
  }

  public BigDecimalField(String name) {
    this(name, null);
  }
}
