/*
 * Event contract whose only data is the DocEventType that classifies it.
 */
package net.zenbebex.mongo;

public interface DocEvent {

     DocEventType type();

}
