/*
 * Holds process-wide services in static fields, each created on first use by its accessor, plus a
 * name-keyed registry of AMQP connection factories. Unless auto_init is "0", class initialization
 * resolves the environment and loads the configuration at once. start() runs a subclass hook, then
 * scans loaded packages for concrete entity classes and caches each schema through JavaClasses,
 * and last writes a start record through the log writer.
 */
package net.zenbebex.app;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import net.zenbebex.Kut3NetException;
import net.zenbebex.config.Config;
import net.zenbebex.entity.Entity;
import net.zenbebex.entity.Schema;
import net.zenbebex.io.WatcherService;
import net.zenbebex.io.WatcherServiceImpl;
import net.zenbebex.json.Jsons;
import net.zenbebex.logging.LogBuilder;
import net.zenbebex.logging.LogWriter;
import net.zenbebex.mq.amqp.ConnectionFactory;
import net.zenbebex.reflection.JavaClasses;
import net.zenbebex.reflection.JavaPackage;
import net.zenbebex.security.KeyStore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MainApplication {

    public static final String APP_NAME_PROPERTY = "application.name";
    public static final String APP_ENVIRONMENT_PROPERTY = "appenv";
    public static final String AUTO_INIT_PROPERTY = "auto_init";
    private static final String LOGBACK_CONFIG_PATH = "logback.configurationFile";
    private static final Logger LOGGER = LoggerFactory.getLogger(MainApplication.class);
    /**
     * Each of these four fields stays null until its accessor first runs and is then kept for the
     * life of the process.
     */
    private static Environment env;
    private static Config config;
    private static LogWriter logWriter;
    private static WatcherService watcher;
    /**
     * A later registration under the same name replaces the earlier one, and looking up an unknown
     * name returns null.
     */
    private static final Map<String, ConnectionFactory> amqConnFactories = new HashMap<>();

    static {
        String autoInit = System.getProperty(AUTO_INIT_PROPERTY);
        // Only the exact string "0" skips eager setup; an unset property gives null, which differs
        // from "0", so setup runs.
        if (!"0".equals(autoInit)) {
            LOGGER.info("appName=" + name());
            LOGGER.info("environment=" + environment().value());
            // config() reaches environment(), so an unknown appenv makes from() throw here, and
            // the class fails to initialize with ExceptionInInitializerError.
            config();
        }
    }

    public static final String name() {
        // Returns null when the application.name property is not set, and that null then appears
        // in the logs and the start record.
        return System.getProperty(APP_NAME_PROPERTY);
    }

    /**
     * @throws IllegalArgumentException if the appenv property holds an unknown value
     */
    public static final Environment environment() {
        // The value is read only once, so later changes to the appenv system property have no
        // effect.
        if (null == env) {
            String envValue = System.getProperty(APP_ENVIRONMENT_PROPERTY);

            env = Environment.from(envValue);
        }

        return env;
    }

    public static final Config config() {
        if (null == config) {
            config = AppConfig.getDefault();
        }

        return config;
    }

    public static final LogWriter logWriter() {
        if (null == logWriter) {
            logWriter = LogWriter.getDefault();
        }

        return logWriter;
    }

    public static final WatcherService watchService() {
        if (null == watcher) {
            watcher = new WatcherServiceImpl();
        }

        return watcher;
    }

    public static final KeyStore keyStore() {
        throw new UnsupportedOperationException("Unsupported");
    }

    public static final void registerConnectionFactory(String name, ConnectionFactory connFactory) {
        amqConnFactories.put(name, connFactory);
    }

    public static final ConnectionFactory getConnectionFactory(String name) {
        return amqConnFactories.get(name);
    }

    public final void start() {
        // The time is taken before the hook so the record spans both start0 and the entity scan.
        final long startTime = System.currentTimeMillis();

        start0();
        afterStart();

        // Writes one JSON line with module, operation, result code and start and end times in
        // epoch milliseconds.
        logWriter().write(Jsons.newObject()
                .set("module", name())
                .set("startTime", startTime)
                .set("operation", "start")
                .set("respCode", "SUCCESS")
                .set("endTime", System.currentTimeMillis())
                .toString());
    }

    /**
     * No timing is added here; the record is whatever the hook and the scan leave in the caller's
     * builder.
     */
    public final void start(LogBuilder logBuilder) {
        start0(logBuilder);
        afterStart();

        logWriter().write(logBuilder.build());
    }

    /**
     * No-op hooks; a subclass overrides the variant that matches the start method it calls.
     */
    protected void start0() {
    }

    protected void start0(LogBuilder logBuilder) {
    }

    // Caches the schemas of concrete entity classes found in loaded "*.entity" packages
    private void afterStart() {
        // Only packages already defined at this moment are seen, so entity classes whose packages
        // have not been loaded yet are not cached.
        Package[] packages = Package.getPackages();

        JavaPackage jPkg;

        for (Package p : packages) {
            // This is a substring test, so both "a.entity" and "a.entityx.b" match.
            if (p.getName().contains(".entity")) {
                // Apache HttpClient packages also contain ".entity" in their names, so they are
                // left out of the scan.
                if (p.getName().startsWith("org.apache.http")) {
                    LOGGER.info("Skip package " + p.getName());
                    continue;
                }

                jPkg = new JavaPackage(p);

                try {
                    // Keeps only concrete classes that implement Entity, and this filter is what
                    // makes the unchecked cast in the callback hold.
                    jPkg.scan(c -> (!c.isInterface() && !Modifier.isAbstract(c.getModifiers()) && Entity.class.isAssignableFrom(c)),
                            c -> cacheEntityClass((Class<? extends Entity>) c));
                } catch (IOException | ReflectiveOperationException ex) {
                    // A scan failure in one package is logged, and the loop moves on to the next
                    // package.
                    LOGGER.error(null, ex);
                }
            }
        }
    }

    private void cacheEntityClass(Class<? extends Entity> clazz) {
        // A schema that is already cached short-circuits the call, so a second start() call does
        // not build the instance again.
        Schema schema = JavaClasses.INSTANCE.getFieldMappers(clazz);
        if (null != schema) {
            LOGGER.info(clazz.getCanonicalName() + " already cached " + schema.size() + " fields");
            return;
        }

        try {
            // A no-argument constructor of any visibility is required, and a reflection failure is
            // wrapped at the catch below.
            Constructor<? extends Entity> fc = clazz.getDeclaredConstructor();
            if (null == fc) {
                throw new Kut3NetException(clazz.getCanonicalName() + " has no default constructor");
            }

            if (!fc.isAccessible()) {
                // Allows private or package-private constructors to be used.
                fc.setAccessible(true);
            }

            // The instance exists only to produce its schema, which is then stored under its
            // class. Kut3NetException is unchecked here, so it gets past the catch in afterStart
            // and ends start().
            Entity entity = fc.newInstance();
            schema = entity.schema();
            JavaClasses.INSTANCE.setSchema(clazz, schema);
            LOGGER.info(clazz.getCanonicalName() + " cached " + schema.size() + " fields");
        } catch (ReflectiveOperationException ex) {
            throw new Kut3NetException(ex);
        }
    }
}
