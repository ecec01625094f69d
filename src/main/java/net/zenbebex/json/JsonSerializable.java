/*
 * Gives an object's JSON form as a JsonType through its single method.
 */
package net.zenbebex.json;

public interface JsonSerializable {
    JsonType toJsonType();
}
