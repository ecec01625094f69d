/*
 * Singleton registry mapping a serializer class to one Serializer instance; callers register
 * instances first, then serialize or deserialize by naming the serializer class, and each call
 * delegates to the instance found under that key.
 */
package net.zenbebex;

import java.util.HashMap;
import java.util.Map;

/**
 * Serializer helper.
 */
public enum Serializers {
    INSTANCE;

    /**
     * Keyed by whatever class is passed to register; registering the same key again replaces the
     * earlier instance.
     */
    private final Map<Class, Serializer> serializers = new HashMap<>();

    @SuppressWarnings("unchecked")
    public byte[] serialize(Object object, Class<? extends Serializer> clazz) {
        if (null == object)
            throw new NullPointerException("o is null");
        if (null == clazz)
            throw new NullPointerException("serializerClass is null");

        Serializer serializer = serializers.get(clazz);
        // An unregistered serializer class throws UnsupportedOperationException carrying that
        // class's canonical name, for serialize and deserialize alike.
        if (null == serializer)
            throw new UnsupportedOperationException(clazz.getCanonicalName());
        return serializer.serialize(object);
    }

    @SuppressWarnings("unchecked")
    public <T> T deserialize(byte[] bytes, Class<T> outClazz, Class<Serializer<T>> clazz) {
        if (null == bytes)
            throw new NullPointerException("bytes is null");
        if (null == clazz)
            throw new NullPointerException("serializerClass is null");

        Serializer<? extends T> serializer = serializers.get(clazz);
        if (null == serializer)
            throw new UnsupportedOperationException(clazz.getCanonicalName());
        return serializer.deserialize(bytes);
    }

    /**
     * Returns this so several registrations can chain on INSTANCE.
     */
    public Serializers register(Class clazz, Serializer serializer) {
        serializers.put(clazz, serializer);
        return this;
    }
}
