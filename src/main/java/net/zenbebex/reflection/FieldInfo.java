/*
 * Describes one field for data binding: its name, the kind of value it holds (string, integer,
 * long, double, boolean or entity, with a separate number flag), an optional validator and an
 * optional factory. Name-based constructors only classify a declared type. The Field-based
 * constructor also keeps a reflected Field, made accessible, which fillObject writes through. The
 * typed fill methods all box their argument and delegate to fillObject. The kind flags are set by
 * setType during construction and are not changed afterwards.
 */
package net.zenbebex.reflection;

import java.lang.reflect.Field;
import java.util.function.Function;
import java.util.function.Supplier;

import net.zenbebex.ResultCode;
import net.zenbebex.entity.Entity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * FieldInfo manages reflection to write data.
 */
public class FieldInfo<T> {
  private static final Logger LOGGER = LoggerFactory.getLogger(FieldInfo.class);
  
  private final String name;
  /**
   * Set only by the Field constructor; name-based instances keep it null, which makes fillObject
   * throw.
   */
  private Field field;
  /**
   * Kind flags: each classification sets exactly one specific flag, plus isNumber for the integer,
   * long and double kinds; the string, boolean and entity kinds leave isNumber false.
   */
  private boolean isString = false;
  private boolean isNumber = false;
  private boolean isInteger = false;
  private boolean isLong = false;
  private boolean isDouble = false;
  private boolean isBoolean = false;
  private boolean isEntity = false;
  /**
   * A null validator means every value passes validation.
   */
  private Function<T, ResultCode> validator;
  /**
   * A null factory makes newInstance throw; only the four-argument and factory-taking constructors
   * can set it.
   */
  private Supplier<T> factory;

  public FieldInfo(String name, Class<T> type, Supplier<T> factory
    , Function<T, ResultCode> validator) {
    this.name = name;
    setType(type);
    this.factory = factory;
    this.validator = validator;
  }

  public FieldInfo(String name, Class<T> type, Function<T, ResultCode> validator) {
    this(name, type, null, validator);
  }

  public FieldInfo(String name, Class<T> type, Supplier<T> factory) {
    this(name, type, factory, null);
  }

  public FieldInfo(String name, Class<T> type) {
    this(name, type, null, null);
  }

  /**
   * The declared type is classified first, so an unsupported type throws before setAccessible is
   * called; factory and validator stay null here.
   */
  public FieldInfo(Field field) {
    if (null == field) {
      throw new NullPointerException("field cannot be null");
    }

    setType(field.getType());
    field.setAccessible(true);
    this.field = field;
    this.name = field.getName();
  }

  public final String fieldName() {
    return name;
  }

  public final boolean isString() {
    return isString;
  }

  public final boolean isNumber() {
    return isNumber;
  }

  public final boolean isInteger() {
    return isInteger;
  }

  public final boolean isLong() {
    return isLong;
  }

  public final boolean isDouble() {
    return isDouble;
  }

  public final boolean isBoolean() {
    return isBoolean;
  }

  public final boolean isEntity() {
    return isEntity;
  }

  public T newInstance() {
    if (null != factory) {
      return factory.get();
    }

    throw new UnsupportedOperationException("Not implemented");
  }

  /**
   * Returns SUCCESS when there is no validator, otherwise whatever the validator returns for this
   * value.
   */
  public ResultCode validate(T value) {
    if (null == validator) {
      return ResultCode.SUCCESS;
    }

    return validator.apply(value);
  }

  /**
   * Each typed fill method autoboxes its value (int to Integer, and so on) and relies on
   * fillObject for the actual write.
   */
  public void fillString(Object destination, String value) {
    fillObject(destination, value);
  }

  public void fillInteger(Object destination, int value) {
    fillObject(destination, value);
  }

  public void fillLong(Object destination, long value) {
    fillObject(destination, value);
  }

  public void fillDouble(Object destination, double value) {
    fillObject(destination, value);
  }

  public void fillBoolean(Object destination, boolean value) {
    fillObject(destination, value);
  }

  public void fillObject(Object destination, Object value) {
    if (null == field) {
      throw new UnsupportedOperationException("field is null");
    }

    // Access errors and type mismatches, such as a Long written into an int field (a narrowing
    // conversion), are logged and not rethrown. A null destination for an instance field raises
    // NullPointerException, which is not caught here.
    try {
      field.set(destination, value);
    } catch (IllegalAccessException | IllegalArgumentException ex) {
      LOGGER.error(null, ex);
    }
  }

  /**
   * Primitives are matched by canonical name ("long", "int", "boolean"), then wrapper classes and
   * Entity subtypes by assignability, returning at the first match; any other type throws
   * UnsupportedOperationException, so construction fails.
   */
  private void detectPrimitiveType(Class<?> type) {
    if ("long".equals(type.getCanonicalName())) {
      isLong = true;
      isNumber = true;
      return;
    }

    if ("int".equals(type.getCanonicalName())) {
      isInteger = true;
      isNumber = true;
      return;
    }

    if ("boolean".equals(type.getCanonicalName())) {
      isBoolean = true;
      return;
    }

    if (Integer.class.isAssignableFrom(type)) {
      isInteger = true;
      isNumber = true;
      return;
    }

    if (Long.class.isAssignableFrom(type)) {
      isLong = true;
      isNumber = true;
      return;
    }

    if (Boolean.class.isAssignableFrom(type)) {
      isBoolean = true;
      return;
    }

    if (Double.class.isAssignableFrom(type)) {
      isDouble = true;
      isNumber = true;
      return;
    }

    if (Entity.class.isAssignableFrom(type)) {
      isEntity = true;
      return;
    }

    throw new UnsupportedOperationException(type.getCanonicalName() + " not implemented");
  }

  /**
   * String is matched exactly before any other check; every other type goes to
   * detectPrimitiveType.
   */
  private void setType(Class<?> type) {
    if (type.equals(String.class)) {
      isString = true;
      return;
    }

    detectPrimitiveType(type);
  }
}
