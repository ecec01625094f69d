/*
 * Keeps an item's properties in one map sorted by name, and declares a schema of an id string, a
 * name string that must not be null or blank, and an integer qty. The getters read that map
 * directly and the setters all go through setProperty, so setting null removes a property instead
 * of storing it. toJsonType walks the map in key order, so the JSON lists properties
 * alphabetically.
 */
package demo.entity;

import java.util.Map;
import java.util.TreeMap;

import net.zenbebex.entity.Entity;
import net.zenbebex.entity.Schema;
import net.zenbebex.json.JsonObject;
import net.zenbebex.json.JsonType;
import net.zenbebex.json.Jsons;
import net.zenbebex.reflection.IntegerField;
import net.zenbebex.reflection.StringField;
import net.zenbebex.validation.NotNullAndBlank;

/**
 * An item of the example: an id, a name that must not be blank and a quantity. Its properties
 * are kept by name; a property that is not set is left out of its JSON.
 */
public class Item implements Entity {
    /**
     * A TreeMap fixes the field order of the JSON output, e.g. id, name, qty, which is the order
     * the example's test expects.
     */
    private final Map<String, Object> props = new TreeMap<>();

    @Override
    public Schema schema() {
        // A new Schema is built on every call, and the id field takes its name from idFieldName().
        return new Schema()
                .add(new StringField(idFieldName()))
                .add(new StringField("name", NotNullAndBlank.INSTANCE))
                .add(new IntegerField("qty"));
    }

    @Override
    public Object id() {
        return props.get(idFieldName());
    }

    @Override
    public void id(Object value) {
        setProperty(idFieldName(), value);
    }

    @Override
    public String removeReason() {
        return (String) props.get(removeReasonFieldName());
    }

    @Override
    public void removeReason(String removeReason) {
        setProperty(removeReasonFieldName(), removeReason);
    }

    @Override
    public String removedBy() {
        return (String) props.get(removedByFieldName());
    }

    @Override
    public void removedBy(String removedBy) {
        setProperty(removedByFieldName(), removedBy);
    }

    @Override
    public Long removedAt() {
        return (Long) props.get(removedAtFieldName());
    }

    @Override
    public void removedAt(long time) {
        setProperty(removedAtFieldName(), time);
    }

    @Override
    public void setProperty(String fieldName, Object value) {
        // Null removes the key, so an unset property and a null one are the same, and both are
        // left out of toJsonType.
        if (null == value) props.remove(fieldName);
        else props.put(fieldName, value);
    }

    @Override
    public Object getProperty(String name) {
        return props.get(name);
    }

    @Override
    public JsonType toJsonType() {
        JsonObject jo = Jsons.newObject();
        props.forEach((k, v) -> {
            // Integer and Long stay JSON numbers; any other value, such as a String, is written as
            // its toString() text.
            if (v instanceof Integer) jo.set(k, (int) v);
            else if (v instanceof Long) jo.set(k, (long) v);
            else jo.set(k, v.toString());
        });
        return jo;
    }
}
