/*
 * LAUNCHER for runs: a MongoDB host from the served package mongo-java-server (memory backend),
 * since no MongoDB server comes in a package here. Data lives as long as the process.
 *
 *   java standin.MongoServerMain [PORT]     (default 27017, on 127.0.0.1)
 */
package standin;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public final class MongoServerMain {
    private MongoServerMain() {
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 27017;
        MongoServer server = new MongoServer(new MemoryBackend());
        server.bind("127.0.0.1", port);
        System.out.println("MongoDB stand-in on 127.0.0.1:" + port);
    }
}
