/*
 * Stores Item entities in a ConcurrentHashMap keyed by id and reports each outcome as a
 * ResultCode: SUCCESS, ERR_INVALID for a null id on insert, ERR_DUPLICATE for an id already
 * present, and ERR_NOT_FOUND when no item has the id.
 */
package demo.entity;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.zenbebex.ResultCode;
import net.zenbebex.entity.Entities;
import net.zenbebex.logging.LogBuilder;

/**
 * The example's items, kept in memory by id.
 */
public class Items implements Entities<Item> {
    private final Map<Object, Item> items = new ConcurrentHashMap<>();

    @Override
    public Item newEntity() {
        return new Item();
    }

    @Override
    public ResultCode insertEntity(Item entity, LogBuilder logBuilder) {
        if (null == entity.id()) return ResultCode.ERR_INVALID;
        // putIfAbsent checks and inserts in one atomic step; a non-null return means the id is
        // taken, and the stored item is left unchanged.
        return null == items.putIfAbsent(entity.id(), entity) ? ResultCode.SUCCESS : ResultCode.ERR_DUPLICATE;
    }

    /**
     * Copies the stored properties into entity: those in selector, or all when it is empty.
     */
    @Override
    public ResultCode getEntity(Item entity, Set<String> selector, LogBuilder logBuilder) {
        Item stored = items.get(entity.id());
        if (null == stored) return ResultCode.ERR_NOT_FOUND;
        // Only names in the stored item's schema are copied. For a stored item with id 7, name pen
        // and qty 2, selector {name} gives entity the name pen next to the id it already carries.
        stored.schema().forEach((n, f) -> {
            if (selector.isEmpty() || selector.contains(n)) entity.setProperty(n, stored.getProperty(n));
        });
        return ResultCode.SUCCESS;
    }

    @Override
    public ResultCode updateEntity(Item entity, LogBuilder logBuilder) {
        // replace stores the given instance only when the id is already present, so an update
        // never inserts.
        return null == items.replace(entity.id(), entity) ? ResultCode.ERR_NOT_FOUND : ResultCode.SUCCESS;
    }

    @Override
    public ResultCode updateProperty(Item entity, String propertyName, LogBuilder logBuilder) {
        Item stored = items.get(entity.id());
        if (null == stored) return ResultCode.ERR_NOT_FOUND;
        // A null value in entity removes the property from the stored item, because setProperty
        // drops nulls.
        stored.setProperty(propertyName, entity.getProperty(propertyName));
        return ResultCode.SUCCESS;
    }

    @Override
    public ResultCode removeEntity(Item entity, LogBuilder logBuilder) {
        logBuilder.log("removedBy", entity.removedBy());
        // The log entry is written before the removal, whether or not the id is found.
        return null == items.remove(entity.id()) ? ResultCode.ERR_NOT_FOUND : ResultCode.SUCCESS;
    }
}
