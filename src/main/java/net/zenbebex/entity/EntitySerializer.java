package net.zenbebex.entity;

import net.zenbebex.Serializer;

/**
 * A Serializer narrowed to entity types; it adds no members.
 */
public interface EntitySerializer<T extends Entity> extends Serializer<T>
{
}
