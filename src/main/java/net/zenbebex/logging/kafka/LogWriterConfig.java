/*
 * Collects, through a chained Builder, the topic, an optional partition, a client id and the
 * host:port brokers for a Kafka producer. toProperties uses only the brokers and client id, and
 * always adds String serializers for key and value. The topic and partition stay package-visible
 * on the builder for the writer to read.
 */
package net.zenbebex.logging.kafka;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.kafka.clients.producer.ProducerConfig;
import org.apache.kafka.common.serialization.StringSerializer;

/**
 * Producer settings of a KafkaWriter: the topic, an optional partition and the brokers.
 */
public final class LogWriterConfig {
    final Builder builder;

    private LogWriterConfig(final Builder builder) {
        this.builder = builder;
    }

    /**
     * Bootstrap servers, client id and String serializers for key and value.
     */
    public Properties toProperties() {
        final Properties props = new Properties();
        // Brokers are joined in the order they were added, e.g. addHostPort("h1", 9092) then
        // ("h2", 9093) gives "h1:9092,h2:9093".
        props.put(ProducerConfig.BOOTSTRAP_SERVERS_CONFIG, String.join(",", builder.servers));
        // Properties does not accept null values, so setClientId must be called before this, or
        // put throws NullPointerException.
        props.put(ProducerConfig.CLIENT_ID_CONFIG, builder.clientId);
        props.put(ProducerConfig.KEY_SERIALIZER_CLASS_CONFIG, StringSerializer.class.getName());
        props.put(ProducerConfig.VALUE_SERIALIZER_CLASS_CONFIG, StringSerializer.class.getName());
        return props;
    }

    public static final class Builder {
        String topic;
        /**
         * Null sends to any partition.
         */
        Integer partition;
        private String clientId;
        private final List<String> servers = new ArrayList<>();

        public Builder setTopic(final String topic) {
            this.topic = topic;
            return this;
        }

        public Builder setClientId(final String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder addHostPort(final String host, final int port) {
            servers.add(host + ':' + port);
            return this;
        }

        public LogWriterConfig build() {
            // The config keeps the builder itself, so changes made to the builder after build
            // still show in the config.
            return new LogWriterConfig(this);
        }
    }
}
