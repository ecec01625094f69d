package net.zenbebex.entity;

import java.util.Set;

import net.zenbebex.ResultCode;
import net.zenbebex.logging.LogBuilder;

/**
 * Data-access contract for one entity type T. Only newEntity and removeEntity must be implemented;
 * every other operation throws UnsupportedOperationException by default, so a caller must know
 * which ones an implementation overrides. Each operation reports through a ResultCode and takes a
 * LogBuilder.
 */
public interface Entities<T extends Entity>
{
    T newEntity();

    default ResultCode insertEntity(T entity, LogBuilder logBuilder)
    {
        throw new UnsupportedOperationException();
    }


    default ResultCode getEntity(T entity, Set<String> selector, LogBuilder logBuilder)
    {
        throw new UnsupportedOperationException();
    }

    default ResultCode updateEntity(T entity, LogBuilder logBuilder)
    {
        throw new UnsupportedOperationException();
    }

    ResultCode removeEntity(T entity, LogBuilder logBuilder);

    default ResultCode updateProperty(T entity, String propertyName, LogBuilder logBuilder)
    {
        throw new UnsupportedOperationException();
    }

    default ResultCode removeProperty(T entity, String propertyName, LogBuilder logBuilder)
    {
        throw new UnsupportedOperationException();
    }
}
