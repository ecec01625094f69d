package net.zenbebex.entity;

import net.zenbebex.json.JsonObject;
import net.zenbebex.json.JsonSerializable;

/**
 * An entity carries an id, soft-removal metadata (reason, remover, time) and overridable storage
 * field names. schema() turns those names into a Schema, and merge uses it to copy values from
 * JSON through setProperty. The property accessors throw by default, so merge and getString work
 * only in implementations that override them.
 */
public interface Entity extends JsonSerializable
{
    default String idFieldName()
    {
        return "id";
    }

    Object id();

    void id(Object value);

    default String removeReasonFieldName()
    {
        return "removeReason";
    }

    String removeReason();

    default boolean hasRemoveReason()
    {
        // Relies on removeReason() returning null for an entity that was never removed.
        return null != removeReason();
    }

    void removeReason(String removeReason);

    default String removedByFieldName()
    {
        return "removedBy";
    }

    String removedBy();

    default boolean hasRemovedBy()
    {
        return null != removedBy();
    }

    void removedBy(String removedBy);

    default String removedAtFieldName()
    {
        return "removedAt";
    }

    /**
     * A boxed Long, so null can mean "not removed"; the setter takes a primitive and cannot clear
     * it.
     */
    Long removedAt();

    default boolean hasRemovedAt()
    {
        return null != removedAt();
    }

    void removedAt(long time);

    default String createdTimeFieldName()
    {
        return "createdDate";
    }

    default String lastModifiedFieldName()
    {
        return "lastModified";
    }

    default void setProperty(String fieldName, Object value)
    {
        throw new UnsupportedOperationException();
    }

    default Object getProperty(String name)
    {
        throw new UnsupportedOperationException();
    }

    default void removeProperty(String name)
    {
        throw new UnsupportedOperationException();
    }

    default String getString(String name)
    {
        // The cast throws ClassCastException when the stored value is not a String; getBoolean
        // behaves the same way.
        return (String) getProperty(name);
    }

    default Boolean getBoolean(String name)
    {
        return (Boolean) getProperty(name);
    }

    default Schema schema()
    {
        // The default schema lists only the five metadata fields: created, lastModified and
        // removedAt as Long, and removeReason and removedBy as String. The id is not included, so
        // merge leaves it untouched.
        return new Schema(createdTimeFieldName(), lastModifiedFieldName(), removeReasonFieldName(),
                removedByFieldName(), removedAtFieldName());
    }

    /**
     * Copies every schema field from jo, converted to its declared type. The first matching type
     * check wins, and a field of any other type is skipped. An entity field gets a new instance
     * that merges the nested object, or null when jo has no object for it, as the other types do.
     */
    default void merge(JsonObject jo)
    {
        Schema schema = schema();
        schema.forEach((fn, fi) ->
        {
            if (fi.isString())
            {
                this.setProperty(fn, jo.getString(fn));
            } else if (fi.isDouble())
            {
                this.setProperty(fn, jo.getDouble(fn));
            } else if (fi.isInteger())
            {
                this.setProperty(fn, jo.getInteger(fn));
            } else if (fi.isBoolean())
            {
                this.setProperty(fn, jo.getBoolean(fn));
            } else if (fi.isEntity())
            {
                Entity e = null == jo.getObject(fn) ? null : (Entity) fi.newInstance();
                if (null != e) e.merge(jo.getObject(fn));
                this.setProperty(fn, e);
            } else if (fi.isLong())
            {
                this.setProperty(fn, jo.getLong(fn));
            }
        });
    }
}
