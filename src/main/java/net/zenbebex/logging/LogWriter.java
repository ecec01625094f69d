/*
 * Sink for finished log strings. getDefault reads the logging config section. If type is kafka or
 * absent, it returns a KafkaWriter built from servers and client-id; for any other type it returns
 * a ConsoleLogWriter.
 */
package net.zenbebex.logging;

import net.zenbebex.app.MainApplication;
import net.zenbebex.config.Config;
import net.zenbebex.logging.kafka.KafkaWriter;

public interface LogWriter {

    static LogWriter getDefault() {
        final Config config = MainApplication.config().child("logging");
        final String loggingType = config.getString("type");
        if (null == loggingType || "kafka".equals(loggingType))
            return new KafkaWriter(config.getString("servers"),
                    config.getString("client-id"));
        else return new ConsoleLogWriter();
    }

    void write(String log);

}
