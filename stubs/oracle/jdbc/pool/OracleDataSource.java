/*
 * STAND-IN for the Oracle JDBC driver's data source (no Oracle database can run here). It keeps
 * the URL and credentials and hands them to DriverManager, so the URL may name any database that
 * runs here, for example jdbc:h2:mem:name. It takes the real ojdbc8's place on the test and run
 * classpaths; the main code still compiles against ojdbc8.
 */
package oracle.jdbc.pool;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class OracleDataSource {
    private String url;
    private String user;
    private String password;

    public OracleDataSource() throws SQLException {
    }

    public synchronized void setURL(String url) {
        this.url = url;
    }

    public synchronized void setUser(String user) {
        this.user = user;
    }

    public synchronized void setPassword(String password) {
        this.password = password;
    }

    public Connection getConnection() throws SQLException {
        return DriverManager.getConnection(url, user, password);
    }
}
