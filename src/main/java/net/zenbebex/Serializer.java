/*
 * Converts objects of type T to bytes and back again.
 */
package net.zenbebex;

public interface Serializer<T> {
    byte[] serialize(T object);

    T deserialize(byte[] bytes);
}
