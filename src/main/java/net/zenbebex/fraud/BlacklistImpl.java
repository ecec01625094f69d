/*
 * Checks blacklist membership by querying a MongoDB collection for any document whose configured
 * field equals the given ID.
 */
package net.zenbebex.fraud;

import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;

import org.bson.Document;

public final class BlacklistImpl implements Blacklist {
  private final String idFieldName;
  private final MongoCollection<Document> dbCollection;

  public BlacklistImpl(String idFieldName, MongoCollection<Document> dbCollection) {
    this.idFieldName = idFieldName;
    this.dbCollection = dbCollection;
  }

  @Override
  public final String idFieldName() {
    return idFieldName;
  }

  @Override
  public boolean contains(String id) {
    FindIterable<Document> it = dbCollection
        .find(new Document(idFieldName, id))
        .projection(new Document());
    // Only whether a first match exists matters: no match yields false, and the matched document's
    // content is ignored.
    return null != it.first();
  }
}
