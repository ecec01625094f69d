/*
 * Publishes log strings to a Kafka topic through one producer. A writer is built either by parsing
 * a comma-separated host:port list into a LogWriterConfig or from a ready config. init then opens
 * the producer, checks any configured partition against the topic, and registers a shutdown hook
 * that flushes and closes it. The volatile closed flag is shared by write and the hook: writes
 * after shutdown only produce a warning, and send failures are logged rather than thrown.
 */
package net.zenbebex.logging.kafka;

import java.util.List;

import net.zenbebex.logging.LogWriter;
import net.zenbebex.util.Strings;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.PartitionInfo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Name of application is used as topic.
 * It is specified as property 'application.name'.
 * i.e. in command line -Dapplication.name=MyApp
 */
public class KafkaWriter implements LogWriter {

    private static final Logger LOGGER = LoggerFactory.getLogger(KafkaWriter.class);
    private LogWriterConfig config;
    private Producer<String, String> producer;
    /**
     * Starts true, so writes are refused until init succeeds. It is set false only at the end of
     * init, and back to true by a failed partition check or by the shutdown hook.
     */
    private volatile boolean closed = true;

    public KafkaWriter(final String servers, final String clientId) {
        // servers, client-id and the application.name property are all checked before any producer
        // is created.
        if (Strings.isNullOrBlank(servers))
            throw new IllegalArgumentException("[logging]servers");
        if (Strings.isNullOrBlank(clientId))
            throw new IllegalArgumentException("[logging]client-id");

        final String appName = System.getProperty("application.name");
        if (Strings.isNullOrBlank(appName))
            throw new IllegalArgumentException("application.name nullOrEmpty");

        final LogWriterConfig.Builder configBuilder = new LogWriterConfig.Builder()
                .setTopic(appName).setClientId(clientId);

        // host1:port1,host2:port2
        final String[] serverPaths = servers.split(",");
        for (final String serverPath : serverPaths) {
            // host:port
            final String[] pathParts = serverPath.split(":");
            // For "h1:9092,h2:9093" this adds (h1, 9092) and (h2, 9093). An entry without a colon
            // fails on index 1, and a non-numeric port throws NumberFormatException.
            configBuilder.addHostPort(pathParts[0], Integer.parseInt(pathParts[1]));
        }

        init(configBuilder.build());
    }

    public KafkaWriter(final LogWriterConfig configuration) {
        init(configuration);
    }

    @Override
    public void write(final String log) {
        // Checked before sending, so after the shutdown hook has run the message reaches only the
        // local warning log.
        if (closed) {
            LOGGER.warn("Producer already closed: " + log);
            return;
        }

        try {
            // The record key is null, and a null partition leaves the choice to Kafka. send is
            // asynchronous, so only errors raised while queuing the record reach the catch.
            this.producer.send(
                    new ProducerRecord<>(config.builder.topic, config.builder.partition, null, log));
            // Each sent message is also echoed to the local logger at info level.
            LOGGER.info(log);
        } catch (final Throwable t) {
            LOGGER.error(log, t);
        }
    }

    private void init(final LogWriterConfig configuration) {
        this.config = configuration;
        producer = new KafkaProducer<>(this.config.toProperties());

        if (null != configuration.builder.partition) {
            // Only runs when a partition is configured, and asks the broker for the topic's
            // partition list.
            final List<PartitionInfo> partitions = producer.partitionsFor(config.builder.topic);
            // Partitions count from 0, so with 3 partitions the largest accepted value is 2, and 3
            // closes the producer and throws. A partition of 0 always passes.
            if (configuration.builder.partition > 0 && configuration.builder.partition > (partitions.size() - 1)) {
                producer.close();
                closed = true;
                throw new IllegalArgumentException("Topic '" + config.builder.topic + "' has only " +
                        partitions.size() + " partition(s)");
            }
        }

        // Reached only after the partition check passes, so writes are enabled just before the
        // hook is registered.
        closed = false;

        // The hook sets closed before flushing so that write stops sending. flush pushes out
        // buffered records before close. Each init registers one hook.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            if (!closed) {
                closed = true;
                producer.flush();
                producer.close();
            }
        }));
    }
}
