/*
 * Static entry point for JSON: parses text with Gson into the GsonObject, GsonArray or GsonElement
 * wrappers, and creates new objects, arrays and wrapped primitives. It also copies a parsed object
 * into a Java object's fields. The copy looks up the object's class schema through JavaClasses,
 * reads the value named by each FieldInfo's fieldName and passes it to the matching typed fill
 * method. Only an object root and string, boolean, int, long and double fields are handled;
 * anything else throws UnsupportedOperationException.
 */
package net.zenbebex.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.Collection;

import net.zenbebex.entity.Schema;
import net.zenbebex.reflection.FieldInfo;
import net.zenbebex.reflection.JavaClasses;

public final class Jsons {

    private Jsons() {
    }

    /**
     * Parsing comes first, so a string whose root is an array or a primitive parses fine, but
     * fillData then throws UnsupportedOperationException.
     */
    public static void deserialize(final String str, final Object obj) {
        Jsons.fillData(parse(str), obj);
    }

    public static void fillData(final JsonType jt, final Object obj) {
        if (jt.isObject()) {
            Jsons.fillObject(obj, jt.asObject());
        } else throw new UnsupportedOperationException("Not implemented");
    }

    public static JsonObject newObject() { return new GsonObject(); }

    public static JsonArray newArray() { return new GsonArray(); }

    public static JsonType wrap(final boolean value) {
        return new GsonElement(new JsonPrimitive(value));
    }

    public static JsonType wrap(final String value) {
        return new GsonElement(new JsonPrimitive(value));
    }

    public static JsonType wrap(final int value) {
        return new GsonElement(new JsonPrimitive(value));
    }

    public static JsonType wrap(final long value) {
        return new GsonElement(new JsonPrimitive(value));
    }

    public static JsonType wrap(final double value) {
        return new GsonElement(new JsonPrimitive(value));
    }

    public static JsonArray newArray(final int size) {
        return new GsonArray(size);
    }

    public static JsonType parse(final String str) {
        // Gson parse errors propagate unchanged. The root kind picks the wrapper: objects and
        // arrays get their own types so isObject or isArray answer true, and every other element,
        // including JSON null, becomes a GsonElement.
        final JsonElement je = JsonParser.parseString(str);

        if (je.isJsonObject()) return new GsonObject(je.getAsJsonObject());
        if (je.isJsonArray()) return new GsonArray(je.getAsJsonArray());

        return new GsonElement(je);
    }

    private static void fillObject(final Object obj, final JsonObject jo) {
        // Every field in the schema is written, so a field with no key in the JSON still receives
        // whatever the JsonObject getter returns for that name.
        final Schema schema = JavaClasses.INSTANCE.getFieldMappers(obj.getClass());
        final Collection<FieldInfo> fis = schema.values();

        for (final FieldInfo fi : fis) {
            // Numbers are checked first and split by width in fillNumber. An unsupported field
            // type aborts the loop, and fields handled before it stay written.
            if (fi.isNumber()) fillNumber(fi, obj, jo);
            else if (fi.isString()) fi.fillString(obj, jo.getString(fi.fieldName()));
            else if (fi.isBoolean()) fi.fillBoolean(obj, jo.getBoolean(fi.fieldName()));
            else throw new UnsupportedOperationException("Not implemented");
        }
    }

    private static void fillNumber(final FieldInfo fm, final Object obj, final JsonObject jo) {
        // Dispatches on the field's declared numeric kind, so a long field is read through getLong
        // rather than getInteger. A numeric field that is not int, long or double is rejected.
        if (fm.isInteger()) fm.fillInteger(obj, jo.getInteger(fm.fieldName()));
        else if (fm.isLong()) fm.fillLong(obj, jo.getLong(fm.fieldName()));
        else if (fm.isDouble()) fm.fillDouble(obj, jo.getDouble(fm.fieldName()));
        else throw new UnsupportedOperationException("Not implemented");
    }
}
