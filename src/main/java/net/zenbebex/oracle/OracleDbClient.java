/*
 * Wraps one Oracle JDBC pooled data source under a name. The constructor checks its four arguments
 * and configures the data source with the URL, the user and the key as password. It then opens one
 * connection and closes it at once to prove the settings work, and registers a JVM shutdown hook.
 * getConnection hands out connections from that data source, and callers close them. Any
 * SQLException during setup becomes a Kut3NetException, so a constructed client has connected at
 * least once.
 */
package net.zenbebex.oracle;

import java.sql.Connection;
import java.sql.SQLException;

import net.zenbebex.Kut3NetException;
import net.zenbebex.util.Strings;

import oracle.jdbc.pool.OracleConnectionPoolDataSource;
import oracle.jdbc.pool.OracleDataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class OracleDbClient {
    /**
     * like {@code jdbc:oracle:thin:@(DESCRIPTION = (LOAD_BALANCE=on)(ADDRESS = (PROTOCOL =
     * TCP)(HOST = 127.0.0.1)(PORT = 1522))(ADDRESS = (PROTOCOL = TCP)(HOST = 127.0.0.1)(PORT =
     * 1523))(SERVER = DEDICATED)(SERVICE_NAME = service1))}
     */
    public static final String CONNECTION_STRING = "url";

    private static final Logger LOGGER = LoggerFactory.getLogger(OracleDbClient.class);

    private final String name;
    private OracleDataSource ds;

    public OracleDbClient(String name, String connectionString, String user, String key) {
        if (Strings.isNullOrBlank(name))
            throw new IllegalArgumentException("name cannot be null or empty");
        if (Strings.isNullOrBlank(connectionString))
            throw new IllegalArgumentException("connectionString cannot be null or empty");
        if (Strings.isNullOrBlank(user))
            throw new IllegalArgumentException("user cannot be null or empty");
        if (Strings.isNullOrBlank(key))
            throw new IllegalArgumentException("key cannot be null or empty");

        this.name = name;
        try {
            OracleConnectionPoolDataSource ods = new OracleConnectionPoolDataSource();

            ods.setURL(connectionString);
            ods.setUser(user);
            ods.setPassword(key);

            // ds must be assigned before the test connection below, because getConnection reads
            // this field; in the reverse order the test would throw NullPointerException.
            this.ds = ods;

            try (Connection conn = getConnection()) {
                // test connection
                LOGGER.info("Oracle database '" + this.name + "' connected");
            }
            // The hook only drops the data-source reference and logs; once it has run,
            // getConnection throws NullPointerException.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                ds = null;
                LOGGER.info("Oracle database '" + this.name + "' disconnected");
            }));
        } catch (SQLException sqlEx) {
            throw new Kut3NetException(sqlEx);
        }
    }

    public String name() {
        return name;
    }

    public Connection getConnection() throws SQLException {
        return ds.getConnection();
    }
}
