package net.zenbebex.mq.amqp;

/**
 * An AMQP connection factory, registered by name in MainApplication.
 */
public interface ConnectionFactory {
}
