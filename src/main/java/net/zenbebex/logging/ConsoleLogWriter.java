/*
 * LogWriter that passes each log string to SLF4J at info level. getDefault returns it when the
 * configured logging type is neither kafka nor absent.
 */
package net.zenbebex.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConsoleLogWriter implements LogWriter {

    private static final Logger LOGGER = LoggerFactory.getLogger(ConsoleLogWriter.class);

    @Override
    public void write(final String log) {
        LOGGER.info(log);
    }
}
