/*
 * Contract for objects that render themselves as a BSON Document for MongoDB.
 */
package net.zenbebex.mongo;

import org.bson.Document;

public interface DocSerializable {

    Document toDoc();
}
