/*
 * Starts a Kafka broker in a separate JVM from conf/kafka.properties, with its storage moved into
 * a fresh temporary folder, and writes a logging config that points the application at that
 * broker. The end-to-end test starts an application and writes one line, then reads the topic
 * named by application.name until two records arrive or sixty seconds pass. The other test checks
 * which constructor arguments and settings KafkaWriter refuses. The system properties set in
 * start() must be in place before either test builds a MainApplication or a KafkaWriter.
 */
package net.zenbebex.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import net.zenbebex.app.MainApplication;
import net.zenbebex.logging.kafka.KafkaWriter;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.Uuid;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A real broker (kafka_2.13, KRaft mode) from conf/kafka.properties, in a process of its own.
 */
class KafkaWriterTest {
    private static final String SERVERS = "127.0.0.1:9092";
    private static Process broker;

    /**
     * Launches a child JVM with this JVM's java.home and classpath, so the Kafka classes on the
     * test classpath are found; args[0] is the main class and also names the log file in dir, so
     * at least one argument is required, and stdout and stderr are merged into that file.
     */
    private static Process java(final Path dir, final String... args) throws Exception {
        final List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path")));
        cmd.addAll(List.of(args));
        return new ProcessBuilder(cmd).redirectErrorStream(true)
                .redirectOutput(new File(dir.toFile(), args[0] + ".log")).start();
    }

    @BeforeAll
    static void start() throws Exception {
        final Path dir = Files.createTempDirectory("kafka");
        final Properties props = new Properties();
        try (FileReader r = new FileReader("conf/kafka.properties")) {
            props.load(r);
        }
        // Moves log.dirs into the fresh temp folder, so the format step below runs on an empty
        // directory on every run instead of one a previous run already formatted.
        props.setProperty("log.dirs", dir.resolve("logs").toString());
        final String config = dir.resolve("server.properties").toString();
        try (FileWriter w = new FileWriter(config)) {
            props.store(w, null);
        }
        // KRaft storage has to be formatted with a cluster id before the broker can start; a
        // random id is used each run, and a nonzero exit code fails the setup before any broker is
        // launched.
        assertEquals(0, java(dir, "kafka.tools.StorageTool", "format", "-t", Uuid.randomUuid().toString(), "-c", config).waitFor());
        // The broker is not waited on here; the consumer's sixty-second polling deadline in the
        // test gives it time to come up.
        broker = java(dir, "kafka.Kafka", config);

        // The application reads its logging settings from this file in the folder named by the
        // config property, set just below; the servers value is the same address the consumer
        // later uses.
        Files.writeString(dir.resolve("development.config.ini"),
                "[logging]\ntype=kafka\nservers=" + SERVERS + "\nclient-id=test\n");
        System.setProperty("config", dir.toString());
        System.setProperty("application.name", "kafka-writer-test");
    }

    @AfterAll
    static void stop() {
        broker.destroy();
    }

    @Test
    void linesReachTheApplicationsTopic() {
        // The empty braces make an anonymous subclass; start() is expected to emit the start
        // record that becomes the first message on the topic.
        new MainApplication() { }.start();
        LogWriter.getDefault().write("{\"line\":2}");

        final Properties props = new Properties();
        props.put(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, SERVERS);
        // A group id plus earliest offset reset lets this new consumer read the records that were
        // produced before it subscribed.
        props.put(ConsumerConfig.GROUP_ID_CONFIG, "test");
        props.put(ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, "earliest");
        final List<String> lines = new ArrayList<>();
        try (KafkaConsumer<String, String> c = new KafkaConsumer<>(props, new StringDeserializer(), new StringDeserializer())) {
            c.subscribe(List.of("kafka-writer-test"));
            // Polls in 500 ms slices until two records arrive or sixty seconds pass; if time runs
            // out, the assertion below fails and shows whatever records did arrive.
            final long end = System.currentTimeMillis() + 60_000;
            while (lines.size() < 2 && System.currentTimeMillis() < end) {
                c.poll(Duration.ofMillis(500)).forEach(r -> lines.add(r.value()));
            }
        }
        assertEquals(2, lines.size(), lines.toString());
        // The first record is the application's start log with a SUCCESS code; the second is the
        // raw written line, delivered unchanged.
        assertTrue(lines.get(0).contains("\"operation\":\"start\",\"respCode\":\"SUCCESS\""), lines.get(0));
        assertEquals("{\"line\":2}", lines.get(1));
    }

    @Test
    void refusesMissingSettings() {
        assertThrows(IllegalArgumentException.class, () -> new KafkaWriter(" ", "c"));
        assertThrows(IllegalArgumentException.class, () -> new KafkaWriter(SERVERS, null));
        // Without application.name the constructor has no topic name and is expected to refuse;
        // the finally block restores the property so later tests still find it.
        System.clearProperty("application.name");
        try {
            assertThrows(IllegalArgumentException.class, () -> new KafkaWriter(SERVERS, "c"));
        } finally {
            System.setProperty("application.name", "kafka-writer-test");
        }
    }
}
