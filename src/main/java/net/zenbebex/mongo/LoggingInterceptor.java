/*
 * MongoDB command listener that records failed write operations in a dedicated rolling log file.
 * commandStarted keeps a trimmed copy of each insert, update, delete or findAndModify command in a
 * map keyed by request id. commandSucceeded and commandFailed take that copy out, attach any error
 * details from the server response, and log it as JSON at error level. Other commands are never
 * stored, so they are never logged. The map is a ConcurrentHashMap because start and completion
 * events are handled through separate callbacks.
 */
package net.zenbebex.mongo;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeAndTimeBasedFNATP;
import ch.qos.logback.core.rolling.TimeBasedRollingPolicy;
import ch.qos.logback.core.util.FileSize;

import com.mongodb.MongoCommandException;
import com.mongodb.event.CommandFailedEvent;
import com.mongodb.event.CommandListener;
import com.mongodb.event.CommandStartedEvent;
import com.mongodb.event.CommandSucceededEvent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bson.BsonDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class LoggingInterceptor implements CommandListener {

    /**
     * Logback logger that this listener wires to its own file appender at ERROR level.
     */
    private final Logger LOGGER;
    /**
     * Pending write commands by request id. An entry leaves the map when its success or failure
     * event arrives; one whose completion never arrives stays.
     */
    private final Map<Integer, BsonDocument> cmds = new ConcurrentHashMap<>();

    public LoggingInterceptor() {
        // Defaults: the log path, 30 rollover periods of history (daily under the file pattern
        // below), and 2MB per file.
        this("mongo_client/error.log", 30, "2MB");
    }

    public LoggingInterceptor(final String filePath, final int maxHistory, final String maxFileSize) {
        // The cast requires SLF4J to be bound to logback; any other binding throws
        // ClassCastException here.
        final LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();

        final RollingFileAppender<ILoggingEvent> appender = new RollingFileAppender<>();
        appender.setContext(lc);
        appender.setFile(filePath);

        final TimeBasedRollingPolicy<ILoggingEvent> rollingPolicy = new TimeBasedRollingPolicy<>();
        rollingPolicy.setContext(lc);
        rollingPolicy.setParent(appender);
        rollingPolicy.setMaxHistory(maxHistory);
        // Rolls daily with a size index. %i numbers a day's files from 0, so the third 2MB file of
        // one day carries index 2.
        rollingPolicy.setFileNamePattern(filePath + ".%d{yyyy-MM-dd}.%i.log");

        final SizeAndTimeBasedFNATP<ILoggingEvent> rollingTriggerPolicy = new SizeAndTimeBasedFNATP<>();
        rollingTriggerPolicy.setContext(lc);

        // FileSize.valueOf parses strings such as 2MB. An unparsable size throws here, before
        // anything is started.
        rollingTriggerPolicy.setMaxFileSize(FileSize.valueOf(maxFileSize));
        rollingPolicy.setTimeBasedFileNamingAndTriggeringPolicy(rollingTriggerPolicy);
        appender.setRollingPolicy(rollingPolicy);

        final PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        encoder.setPattern("%d{yyyy-MM-dd HH:mm:ss.SSS} - %msg%n");
        encoder.setContext(lc);
        encoder.setParent(appender);
        appender.setEncoder(encoder);

        // Components start only after all wiring is done. The appender starts last because it uses
        // the encoder and the rolling policy.
        encoder.start();
        rollingPolicy.start();
        appender.start();

        final ch.qos.logback.classic.Logger logger =
                (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(LoggingInterceptor.class);
        // Attaches the file appender to this class's logger. The ERROR level lets through the
        // error calls made by the handlers below.
        logger.addAppender(appender);
        logger.setLevel(Level.ERROR);
        logger.setAdditive(false); /* set to true if root should log too */

        this.LOGGER = logger;
    }

    @Override
    public void commandStarted(final CommandStartedEvent event) {
        // Only write commands yield a copy; any other command returns null and is not tracked.
        final BsonDocument cmd = this.cloneCommand(event.getCommand());
        if (null != cmd)
            this.cmds.put(event.getRequestId(), cmd);
    }

    @Override
    public void commandSucceeded(CommandSucceededEvent event) {
        // A null lookup means the request was not a tracked write command.
        BsonDocument d = this.cmds.get(event.getRequestId());

        if (null == d) return;

        // Removed before inspection so the entry is dropped even when nothing is logged.
        this.cmds.remove(event.getRequestId());
        final BsonDocument srvResp = event.getResponse();
        boolean hasError = false;

        // For findAndModify, a non-null value means a document was found, and an upserted entry
        // also counts as success. Only when neither holds is lastErrorObject attached and logged.
        // For example, an update that matches nothing with upsert false returns value null and no
        // upserted, so it is logged.
        if (d.containsKey("findAndModify")) {
            if (!srvResp.get("value").isNull()) return;

            final BsonDocument err = srvResp.get("lastErrorObject").asDocument();
            if (err.containsKey("upserted")) return;

            d.append("lastErrorObject", err);
            hasError = true;
        } else {
            // Other writes can succeed as a command yet report per-document writeErrors or a
            // writeConcernError. Both can be attached to the same entry.
            if (srvResp.containsKey("writeErrors")) {
                d.append("writeErrors", srvResp.getArray("writeErrors"));
                hasError = true;
            }

            if (srvResp.containsKey("writeConcernError")) {
                d.append("writeConcernError",
                        srvResp.getDocument("writeConcernError"));
                hasError = true;
            }
        }

        // The logged JSON is the trimmed command plus whatever error fields were attached.
        if (hasError) LOGGER.error(d.toJson());
    }

    @Override
    public void commandFailed(final CommandFailedEvent event) {
        BsonDocument d = this.cmds.get(event.getRequestId());

        // As on success, an untracked request id is ignored.
        if (null == d) return;

        this.cmds.remove(event.getRequestId());
        final Throwable t = event.getThrowable();
        // Without a throwable, a MongoCommandException, or an errmsg in its response, the trimmed
        // command is logged on its own. Otherwise the server's errmsg is added first.
        if (null == t) {
            LOGGER.error(d.toJson());
            return;
        }

        if (!(t instanceof MongoCommandException)) {
            LOGGER.error(d.toJson());
            return;
        }

        final MongoCommandException ce = (MongoCommandException) t;
        final BsonDocument srvResp = ce.getResponse();

        if (!srvResp.containsKey("errmsg")) {
            LOGGER.error(d.toJson());
            return;
        }

        // put replaces any errmsg already present; none of the trimmed copies adds one.
        d.put("errmsg", srvResp.getString("errmsg"));
        LOGGER.error(d.toJson());
    }

    /**
     * Order matters: a findAndModify command can carry an update key, so it has to match before
     * the update check.
     */
    private BsonDocument cloneCommand(final BsonDocument cmd) {
        if (cmd.containsKey("insert")) return this.cloneInsertCommand(cmd);
        if (cmd.containsKey("delete")) return this.cloneDeleteCommand(cmd);
        if (cmd.containsKey("findAndModify")) return this.cloneFindAndModifyCommand(cmd);
        if (cmd.containsKey("update")) return this.cloneUpdateCommand(cmd);
        return null;
    }

    /**
     * Copies the collection name, the documents and selected options. The arrays and subdocuments
     * are referenced, not deep-copied. getString, getArray and getBoolean throw if a present key
     * holds another BSON type.
     */
    private BsonDocument cloneInsertCommand(final BsonDocument cmd) {
        final BsonDocument d = new BsonDocument().append("insert", cmd.getString("insert"))
                .append("documents", cmd.getArray("documents"));

        if (cmd.containsKey("ordered"))
            d.put("ordered", cmd.getBoolean("ordered"));

        if (cmd.containsKey("writeConcern"))
            d.put("writeConcern", cmd.get("writeConcern"));

        if (cmd.containsKey("bypassDocumentValidation"))
            d.put("bypassDocumentValidation", cmd.getBoolean("bypassDocumentValidation"));

        return d;
    }

    private BsonDocument cloneUpdateCommand(final BsonDocument cmd) {
        // Same shape as the insert copy, with the updates array in place of documents.
        final BsonDocument d = new BsonDocument().append("update", cmd.getString("update")).
                append("updates", cmd.getArray("updates"));

        if (cmd.containsKey("ordered"))
            d.put("ordered", cmd.getBoolean("ordered"));

        if (cmd.containsKey("writeConcern"))
            d.put("writeConcern", cmd.get("writeConcern"));

        if (cmd.containsKey("bypassDocumentValidation"))
            d.put("bypassDocumentValidation", cmd.getBoolean("bypassDocumentValidation"));

        return d;
    }

    private BsonDocument cloneDeleteCommand(final BsonDocument cmd) {
        // Keeps only ordered and writeConcern besides the target collection and the deletes array.
        final BsonDocument d = new BsonDocument().append("delete", cmd.getString("delete")).
                append("deletes", cmd.getArray("deletes"));

        if (cmd.containsKey("ordered"))
            d.put("ordered", cmd.getBoolean("ordered"));

        if (cmd.containsKey("writeConcern"))
            d.put("writeConcern", cmd.get("writeConcern"));

        return d;
    }

    private BsonDocument cloneFindAndModifyCommand(final BsonDocument cmd) {
        // Carries the collection name plus whichever listed options are present. maxTimeMS must be
        // a 32-bit integer, or getInt32 throws.
        final BsonDocument d = new BsonDocument().append("findAndModify", cmd.getString("findAndModify"));

        if (cmd.containsKey("query"))
            d.put("query", cmd.get("query"));

        if (cmd.containsKey("sort"))
            d.put("sort", cmd.get("sort"));

        if (cmd.containsKey("remove"))
            d.put("remove", cmd.getBoolean("remove"));

        if (cmd.containsKey("update"))
            d.put("update", cmd.get("update"));

        if (cmd.containsKey("new"))
            d.put("new", cmd.getBoolean("new"));

        if (cmd.containsKey("fields"))
            d.put("fields", cmd.get("fields"));

        if (cmd.containsKey("upsert"))
            d.put("upsert", cmd.getBoolean("upsert"));

        if (cmd.containsKey("bypassDocumentValidation"))
            d.put("bypassDocumentValidation", cmd.getBoolean("bypassDocumentValidation"));

        if (cmd.containsKey("writeConcern"))
            d.put("writeConcern", cmd.get("writeConcern"));

        if (cmd.containsKey("maxTimeMS"))
            d.put("maxTimeMS", cmd.getInt32("maxTimeMS"));

        if (cmd.containsKey("collation"))
            d.put("collation", cmd.get("collation"));

        if (cmd.containsKey("arrayFilters"))
            d.put("arrayFilters", cmd.getArray("arrayFilters"));

        return d;
    }
}
