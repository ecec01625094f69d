/*
 * STAND-IN for the Oracle JDBC driver's pooled data source: the same as the OracleDataSource
 * stand-in beside it, with no pool.
 */
package oracle.jdbc.pool;

import java.sql.SQLException;

public class OracleConnectionPoolDataSource extends OracleDataSource {
    public OracleConnectionPoolDataSource() throws SQLException {
    }
}
