/*
 * Tests whether an ID is listed, and names the field it is matched against.
 */
package net.zenbebex.fraud;

public interface Blacklist {
  String idFieldName();

  boolean contains(String id);
}
