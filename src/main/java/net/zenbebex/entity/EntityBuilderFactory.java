package net.zenbebex.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide registry of entity builders, keyed by the class's canonical name. get returns null
 * for an unregistered class, and a second register call replaces the first. The unchecked cast in
 * get relies on register pairing each class with a builder of the same type.
 */
public enum EntityBuilderFactory
{
    INSTANCE;

    private final Map<String, EntityBuilder<?>> builders = new HashMap<>();

    public final <T extends Entity> EntityBuilder<T> get(Class<T> entityClass)
    {
        return (EntityBuilder<T>) builders.get(entityClass.getCanonicalName());
    }

    public final <T extends Entity> void register(Class<T> entityClass, EntityBuilder<T> builder)
    {
        builders.put(entityClass.getCanonicalName(), builder);
    }
}
