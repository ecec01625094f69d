/*
 * Named wrapper around one MongoDB driver client. The constructor checks its inputs, creates the
 * client with a LoggingInterceptor attached, and selects the database and collection named in the
 * connection string, if any. It also registers a shutdown hook that closes the client. database
 * opens any named database. defaultDatabase, defaultCollection and collection rely on the
 * connection string having named a database or collection.
 */
package net.zenbebex.mongo;

import com.mongodb.ConnectionString;
import com.mongodb.MongoClientSettings;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import net.zenbebex.util.Strings;

import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MongoDBClient {

    public static final String CONNECTION_STRING = "url";
    private static final Logger LOGGER = LoggerFactory.getLogger(MongoDBClient.class);

    private final String name;
    private final MongoClient mongoClient;
    /**
     * Null when the connection string names no database. defaultCollection is also null unless a
     * collection is named as well.
     */
    private MongoDatabase defaultDb;
    private MongoCollection<Document> defaultCollection;

    public MongoDBClient(final String name, final String connectionString) {

        if (Strings.isNullOrBlank(name))
            throw new IllegalArgumentException("name cannot be null or empty");

        if (Strings.isNullOrBlank(connectionString))
            throw new IllegalArgumentException("connectionString cannot be null or empty");

        this.name = name;

        final ConnectionString cs = new ConnectionString(connectionString);
        // A new LoggingInterceptor is attached, so failed writes on this client are written to
        // that interceptor's file.
        this.mongoClient = MongoClients.create(
                MongoClientSettings.builder().
                        addCommandListener(new LoggingInterceptor()).
                        applyConnectionString(cs).build());

        if (null != cs.getDatabase()) {
            this.defaultDb = this.mongoClient.getDatabase(cs.getDatabase());
            MongoDBClient.LOGGER.info("Db '" + cs.getDatabase() + "' connected");

            // A path of shop.orders in the connection string selects database shop and collection
            // orders.
            if (null != cs.getCollection()) {
                this.defaultCollection = this.defaultDb.getCollection(cs.getCollection());
                MongoDBClient.LOGGER.info("Collection '" + cs.getCollection() + "' selected");
            }
        }

        // Closes the client at JVM exit. close catches runtime errors, so the disconnect message
        // is logged even when closing fails.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            this.close();
            MongoDBClient.LOGGER.info("Db '" + this.name + "' disconnected");
        }));
    }

    public String name() { return this.name; }

    public MongoDatabase database(final String dbName) {
        if (Strings.isNullOrBlank(dbName))
            throw new IllegalArgumentException("dbName cannot be null or empty");

        return this.mongoClient.getDatabase(dbName);
    }

    public MongoDatabase defaultDatabase() { return defaultDb; }

    public MongoCollection<Document> defaultCollection() {
        return defaultCollection;
    }

    public MongoCollection<Document> collection(
            final String collectionName) {
        if (Strings.isNullOrBlank(collectionName))
            throw new IllegalArgumentException("collectionName cannot be null or empty");

        // Unlike database, this needs the default database from the connection string.
        if (null == this.defaultDb)
            throw new IllegalArgumentException("Default database is null");

        return this.defaultDb.getCollection(collectionName);
    }

    /**
     * Failures while closing are logged with a null message instead of propagating, both for
     * explicit calls and for the shutdown hook.
     */
    public void close() {
        try {
            mongoClient.close();
        } catch (final RuntimeException | Error e) {
            MongoDBClient.LOGGER.error(null, e);
        }
    }
}
