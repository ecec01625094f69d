package net.zenbebex.entity;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.zenbebex.reflection.FieldInfo;

/**
 * Maps field names to FieldInfo type descriptors; Entity.merge reads these to convert JSON values.
 * The five-name constructor registers the standard metadata fields, three as Long and two as
 * String. The no-argument constructor starts empty, and add, which returns this for chaining,
 * fills it. Keys are unique: a repeated name, whether in the constructor or in add, keeps only the
 * last FieldInfo, so size can be below five. The backing HashMap gives forEach no fixed order, so
 * merge handles fields in an unspecified order.
 */
public class Schema
{
    private final Map<String, FieldInfo> data = new HashMap<>();

    public Schema(String createdTimeFieldName, String lastModifiedFieldName, String removeReasonFieldName,
                  String removedByFieldName, String removedAtFieldName)
    {
        data.put(createdTimeFieldName, new FieldInfo<>(createdTimeFieldName, Long.class));
        data.put(lastModifiedFieldName, new FieldInfo<>(lastModifiedFieldName, Long.class));
        data.put(removeReasonFieldName, new FieldInfo<>(removeReasonFieldName, String.class));
        data.put(removedByFieldName, new FieldInfo<>(removedByFieldName, String.class));
        data.put(removedAtFieldName, new FieldInfo<>(removedAtFieldName, Long.class));
    }

    public Schema()
    {
    }

    public int size()
    {
        return data.size();
    }

    public boolean isEmpty()
    {
        return data.isEmpty();
    }

    public Collection<FieldInfo> values()
    {
        return data.values();
    }

    public FieldInfo get(String fieldName)
    {
        return data.get(fieldName);
    }

    public Schema add(FieldInfo fieldInfo)
    {
        data.put(fieldInfo.fieldName(), fieldInfo);
        return this;
    }

    public void forEach(BiConsumer<String, FieldInfo> consumer)
    {
        data.forEach(consumer);
    }
}
