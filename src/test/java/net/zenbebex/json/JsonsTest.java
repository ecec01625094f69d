/*
 * Tests the JSON layer: parsing to an object, array or primitive, typed set and get through a text
 * round trip, member iteration, schema-driven deserialize into plain fields, and JsonTemplate.fill
 * merging. deserialize reads a Schema that the test first registers for Person in
 * JavaClasses.INSTANCE.
 */
package net.zenbebex.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;

import net.zenbebex.entity.Schema;
import net.zenbebex.reflection.FieldInfo;
import net.zenbebex.reflection.JavaClasses;

import org.junit.jupiter.api.Test;

class JsonsTest {

    @Test
    void parseGivesAnObjectAnArrayOrAPrimitive() {
        final JsonType o = Jsons.parse("{\"a\":1,\"b\":null,\"c\":{\"d\":\"x\"}}");
        assertTrue(o.isObject());
        assertEquals(1, o.asObject().getInteger("a"));
        // A JSON null and a missing key both read as null.
        assertNull(o.asObject().getString("b"));
        assertNull(o.asObject().getString("missing"));
        assertEquals("x", o.asObject().getObject("c").getString("d"));

        final JsonType a = Jsons.parse("[1,2]");
        assertTrue(a.isArray());
        assertEquals("[1,2]", a.asArray().toString());

        final JsonType p = Jsons.parse("42");
        // A primitive answers asLong, but asObject throws UnsupportedOperationException.
        assertEquals(42L, p.asLong());
        assertThrows(UnsupportedOperationException.class, p::asObject);
        // Parsing the literal null gives a value whose asString is null.
        assertNull(Jsons.parse("null").asString());
    }

    enum Color { RED }

    @Test
    void setAndGetRoundTripThroughTheText() {
        // 3,000,000,000 is past int range, so it goes through set with a long and comes back
        // through getLong, and the enum is written as its name, RED.
        final JsonObject jo = Jsons.newObject().set("s", "v").set("i", 1).set("l", 3_000_000_000L)
                .set("e", Color.RED).set("o", Jsons.newObject().set("k", "w"))
                .set("w", Jsons.wrap(true)).set("d", Jsons.wrap(1.5));
        final JsonObject back = Jsons.parse(jo.toString()).asObject();
        assertEquals("v", back.getString("s"));
        assertEquals(1, back.getInteger("i"));
        assertEquals(3_000_000_000L, back.getLong("l"));
        assertEquals("RED", back.getString("e"));
        assertEquals("w", back.getObject("o").getString("k"));
        assertEquals(true, back.getBoolean("w"));
        assertEquals(1.5, back.getDouble("d"));
    }

    @Test
    void foreachVisitsEveryMemberWithItsType() {
        final Map<String, String> seen = new LinkedHashMap<>();
        Jsons.parse("{\"a\":\"x\",\"b\":{\"c\":1},\"d\":[1]}").asObject()
                .foreach((k, v) -> seen.put(k, v.isObject() + "/" + v.isArray() + "/" + v));
        // Members come in text order, which the LinkedHashMap keeps, and a string value prints
        // with its quotes.
        assertEquals("{a=false/false/\"x\", b=true/false/{\"c\":1}, d=false/true/[1]}", seen.toString());
    }

    /**
     * The fields mix a primitive int and boolean with a boxed Long, so the 7 in the text has to
     * come back as 7L.
     */
    static class Person {
        private String name;
        private int age;
        private Long id;
        private boolean active;
    }

    @Test
    void deserializeFillsTheFieldsOfTheRegisteredSchema() throws Exception {
        final Schema schema = new Schema();
        for (final String f : new String[]{"name", "age", "id", "active"}) {
            // Each field, private ones included, is wrapped in a FieldInfo built from the
            // reflected field.
            schema.add(new FieldInfo<>(Person.class.getDeclaredField(f)));
        }
        JavaClasses.INSTANCE.setSchema(Person.class, schema);

        final Person p = new Person();
        Jsons.deserialize("{\"name\":\"An\",\"age\":30,\"id\":7,\"active\":true}", p);
        assertEquals("An", p.name);
        assertEquals(30, p.age);
        assertEquals(7L, p.id);
        assertTrue(p.active);
        // A JSON array cannot fill an object, so deserialize throws.
        assertThrows(UnsupportedOperationException.class, () -> Jsons.deserialize("[1]", p));
    }

    @Test
    void templateFillMergesTheParametersIntoThePattern() {
        final JsonObject pattern = Jsons.newObject().set("a", "1").set("b", "2");
        final JsonType filled = new JsonTemplate().fill(pattern, Jsons.newObject().set("b", "x").set("c", 3));
        // Parameters win over the pattern on shared keys (b becomes x), and new keys such as c are
        // appended after the pattern's keys.
        assertEquals("{\"a\":\"1\",\"b\":\"x\",\"c\":3}", filled.toString());
        // A string parameter is refused with UnsupportedOperationException.
        assertThrows(UnsupportedOperationException.class, () -> new JsonTemplate().fill(pattern, "x"));
    }
}
