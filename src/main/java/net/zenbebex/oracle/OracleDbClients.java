/*
 * Process-wide registry of Oracle clients, built once from configuration when INSTANCE is first
 * used. The constructor reads the list oracle-db.clients. For each name it reads the section
 * <name>-db for uri, user and key, and stores a connected OracleDbClient under that name. A
 * missing oracle-db section or an empty list only logs and leaves the registry empty. A missing
 * per-client value throws, which inside enum initialization surfaces as
 * ExceptionInInitializerError.
 */
package net.zenbebex.oracle;

import java.util.HashMap;
import java.util.Map;

import net.zenbebex.app.MainApplication;
import net.zenbebex.config.Config;
import net.zenbebex.util.Strings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum OracleDbClients {
    INSTANCE;

    private final Logger logger = LoggerFactory.getLogger(OracleDbClients.class);
    private final Map<String, OracleDbClient> clients = new HashMap<>();

    OracleDbClients() {
        Config oracleDbConfig = MainApplication.config().child("oracle-db");
        if (null == oracleDbConfig) {
            logger.info("oracle-db config section not found");
            return;
        }
        String[] values = oracleDbConfig.getList("clients");
        if (null == values || values.length == 0) {
            logger.info("oracle-db.clients config not found");
            return;
        }
        for (String v : values) initClient(v);
    }

    /**
     * Returns null for a name that was not configured; the map is written only during
     * construction.
     */
    public OracleDbClient get(String name) {
        return clients.get(name);
    }

    private void initClient(String clientName) {
        Config config = MainApplication.config().child(clientName + "-db");
        if (null == config) throw new IllegalArgumentException(clientName + "-db config section not found");

        String uri = config.getString("uri");
        if (Strings.isNullOrBlank(uri)) throw new IllegalArgumentException(clientName + "-db.uri config not found");

        String user = config.getString("user");
        if (Strings.isNullOrBlank(user)) throw new IllegalArgumentException(clientName + "-db.user config not found");

        String key = config.getString("key");
        if (Strings.isNullOrBlank(key)) throw new IllegalArgumentException(clientName + "-db.key config not found");

        // A name listed twice builds two clients, and the second replaces the first in the map.
        clients.put(clientName, new OracleDbClient(clientName, uri, user, key));

        logger.info("Added client " + clientName);
    }
}
