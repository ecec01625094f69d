/*
 * Tests IniFile sections and typed getters, and the text values Environment.from accepts.
 */
package net.zenbebex.config;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;

import net.zenbebex.Kut3NetException;
import net.zenbebex.app.Environment;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigTest {

    @Test
    void iniSectionsAndTypedGetters(@TempDir final Path dir) throws Exception {
        final Path ini = dir.resolve("a.ini");
        Files.writeString(ini, "[db]\nname=main\nport=5432\nratio=0.5\nbig=3000000000\nblank=\nhosts=a,b,,\n[other]\nname=x\n");
        final Config db = new IniFile(ini.toString()).child("db");
        assertEquals("main", db.getString("name"));
        assertEquals(5432, db.getInteger("port"));
        assertEquals(0.5, db.getDouble("ratio"));
        assertEquals(3_000_000_000L, db.getLong("big"));
        // blank= has an empty value: getInteger gives null and getList gives an empty array, while
        // hosts=a,b,, drops its empty entries and yields a and b.
        assertNull(db.getInteger("blank"));
        assertNull(db.getLong("missing"));
        assertArrayEquals(new String[]{"a", "b"}, db.getList("hosts"));
        assertArrayEquals(new String[0], db.getList("blank"));
        assertEquals("x", new IniFile(ini.toString()).child("other").getString("name"));
        // A non-numeric value throws NumberFormatException instead of returning null, unlike an
        // empty or missing key.
        assertThrows(NumberFormatException.class, () -> db.getInteger("name"));
        // A missing file fails in the constructor with Kut3NetException.
        assertThrows(Kut3NetException.class, () -> new IniFile(dir.resolve("none.ini").toString()));
    }

    @Test
    void environmentFromEachValue() {
        assertEquals(Environment.DEV, Environment.from("development"));
        assertEquals(Environment.TEST, Environment.from("test"));
        assertEquals(Environment.SANDBOX, Environment.from("sandbox"));
        // The short forms stg and prod map to STAGING and PRODUCTION, null gives DEV, and matching
        // is case sensitive, so Prod throws.
        assertEquals(Environment.STAGING, Environment.from("stg"));
        assertEquals(Environment.PRODUCTION, Environment.from("prod"));
        assertEquals(Environment.DEV, Environment.from(null));
        assertThrows(IllegalArgumentException.class, () -> Environment.from("Prod"));
    }
}
