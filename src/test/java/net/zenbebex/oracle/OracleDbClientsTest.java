/*
 * Writes a config in which the oracle-db section lists the client names main and report, each with
 * its own section giving a JDBC URI, a user and a key. Each URI names a separate H2 in-memory
 * database. The tests check that every listed client hands out a connection that can create,
 * insert into and query a table, that an unlisted name yields null, and which constructor
 * arguments are refused.
 */
package net.zenbebex.oracle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.zenbebex.Kut3NetException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * On the stand-in data sources in stubs/, with H2 in memory as the database.
 */
class OracleDbClientsTest {

    @BeforeAll
    static void settings() throws Exception {
        final Path dir = Files.createTempDirectory("conf");
        // Each name in clients must have a matching "<name>-db" section; main and report point at
        // different in-memory databases, so each can create a table t without clashing with the
        // other.
        Files.writeString(dir.resolve("development.config.ini"), "[logging]\ntype=console\n"
                + "[oracle-db]\nclients=main,report\n"
                + "[main-db]\nuri=jdbc:h2:mem:main\nuser=app\nkey=k1\n"
                + "[report-db]\nuri=jdbc:h2:mem:report\nuser=rep\nkey=k2\n");
        // Set in @BeforeAll so it is in place before any test reads OracleDbClients.INSTANCE.
        System.setProperty("config", dir.toString());
    }

    @Test
    void eachConfiguredClientHandsOutAWorkingConnection() throws SQLException {
        for (final String name : new String[]{"main", "report"}) {
            final OracleDbClient client = OracleDbClients.INSTANCE.get(name);
            assertEquals(name, client.name());
            // The try closes the connection after use; H2 drops an in-memory database once its
            // last connection closes, so the table exists only for this block.
            try (Connection c = client.getConnection()) {
                c.createStatement().execute("CREATE TABLE t (id INT, name VARCHAR(20))");
                try (PreparedStatement ps = c.prepareStatement("INSERT INTO t VALUES (?, ?)")) {
                    ps.setInt(1, 1);
                    ps.setString(2, name);
                    ps.executeUpdate();
                }
                try (PreparedStatement ps = c.prepareStatement("SELECT name FROM t WHERE id = ?")) {
                    ps.setInt(1, 1);
                    final ResultSet rs = ps.executeQuery();
                    assertTrue(rs.next());
                    assertEquals(name, rs.getString(1));
                }
            }
        }
        // An unlisted client name gives null rather than an exception.
        assertNull(OracleDbClients.INSTANCE.get("none"));
    }

    @Test
    void clientChecks() {
        // A blank user is refused with a message that begins with the setting's name, user.
        final IllegalArgumentException ex = assertThrows(IllegalArgumentException.class,
                () -> new OracleDbClient("n", "jdbc:h2:mem:x", " ", "k"));
        assertTrue(ex.getMessage().startsWith("user"));
        assertThrows(IllegalArgumentException.class, () -> new OracleDbClient(null, "jdbc:h2:mem:x", "u", "k"));
        // A URL that no JDBC driver accepts is expected to fail in the constructor itself,
        // surfacing as Kut3NetException instead of a raw SQLException.
        assertThrows(Kut3NetException.class, () -> new OracleDbClient("n", "jdbc:none:x", "u", "k"));
    }
}
