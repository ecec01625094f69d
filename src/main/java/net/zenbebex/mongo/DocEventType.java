/*
 * Event type whose string form is given by asString; the implementations define the values.
 */
package net.zenbebex.mongo;

public interface DocEventType {

    String asString();
}
