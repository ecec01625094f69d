/*
 * MongoDB-backed limiter: incr upserts one document per group value, or per group and distinct
 * pair, and isExceeded counts the distinct values already stored for a group before the new one is
 * recorded.
 */
package net.zenbebex.fraud;

import com.mongodb.client.AggregateIterable;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Aggregates;
import com.mongodb.client.model.UpdateOptions;

import java.util.Arrays;
import java.util.Date;

import org.bson.Document;

public class LimiterImpl implements Limiter {
  private final String groupName;
  private final int limitValue;
  private final String errCode;
  private final MongoCollection<Document> dbCollection;
  /**
   * Milliseconds added to the current time for expiredAt; zero or less leaves expiredAt unset.
   */
  private long duration;
  private String distinctName;

  public LimiterImpl(String groupName, int limitValue, String errorCode,
      MongoCollection<Document> dbCollection) {
    this.groupName = groupName;
    this.limitValue = limitValue;
    this.errCode = errorCode;
    this.dbCollection = dbCollection;
    this.distinctName = this.groupName;
  }

  public final LimiterImpl distinctName(String value) {
    this.distinctName = value;
    return this;
  }

  public final LimiterImpl duration(long value) {
    this.duration = value;
    return this;
  }

  @Override
  public final String groupName() {
    return groupName;
  }

  @Override
  public String distinctName() {
    return distinctName;
  }

  @Override
  public final String errCode() {
    return errCode;
  }

  @Override
  public void incr(String groupName, String distinctName) {
    // Key fields go into both the filter and the $set so that an upsert creates them; the distinct
    // field is added only when it differs from the group field.
    Document query = new Document(this.groupName, groupName);
    Document setDoc = new Document(this.groupName, groupName);
    if (isIncrFieldRequired()) {
      query.put(this.distinctName, distinctName);
      setDoc.put(this.distinctName, distinctName);
    }
    long curMillis = System.currentTimeMillis();
    setDoc.put("lastModifiedAt", new Date(curMillis));
    if (duration > 0) {
      setDoc.put("expiredAt", new Date(curMillis + duration));
    }
    dbCollection.updateOne(
        query,
        new Document("$set", setDoc),
        new UpdateOptions().upsert(true)
    );
  }

  @Override
  public boolean isExceeded(String groupValue, String distinctValue) {
    // A document for this exact pair means the value is already counted, so it cannot raise the
    // count. With equal names, append replaces the group key.
    FindIterable<Document> it = dbCollection
        .find(new Document(groupName, groupValue).append(distinctName, distinctValue));
    if (null != it.first()) {
      return false;
    }
    // Counts the distinct values stored for the group; with no matching document the pipeline
    // yields nothing.
    AggregateIterable<Document> result = dbCollection
        .aggregate(Arrays.asList(
            Aggregates.match(new Document(groupName, groupValue)),
            Aggregates.group(new Document("_id", "$" + distinctName)),
            Aggregates.count()
        ));
    Document doc = result.first();
    if (null == doc) {
      return false;
    } else {
      // With limit 3, three stored values give 4 > 3, exceeded; two give 3 > 3, allowed.
      return doc.getInteger("count") + 1 > limitValue;
    }
  }

}
