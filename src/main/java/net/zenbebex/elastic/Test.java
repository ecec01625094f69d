/*
 * Pulls matching sign-in log entries from Elasticsearch page by page through a scroll and stores
 * each one as a Mongo insert. main calls initDb first, which builds the indexes and sets
 * TIMESTAMP; the first search filters on that value, so the order matters. The hits of each page
 * go through parse, which adds one insert per usable hit to the shared static NEW_DOCS list.
 * bulkSave then writes that list and clears it, so the list holds at most one page of inserts. The
 * loop stops once a page with OK status comes back with no hits.
 */
package net.zenbebex.elastic;

import com.mongodb.bulk.BulkWriteResult;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.IndexOptions;
import com.mongodb.client.model.InsertOneModel;
import com.mongodb.client.model.WriteModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.zenbebex.json.JsonObject;
import net.zenbebex.json.Jsons;
import net.zenbebex.mongo.MongoDBClient;

import org.apache.http.HttpHost;
import org.bson.Document;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.search.SearchScrollRequest;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestClient;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.common.unit.TimeValue;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.MatchQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.query.RangeQueryBuilder;
import org.elasticsearch.rest.RestStatus;
import org.elasticsearch.search.Scroll;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.elasticsearch.search.fetch.subphase.FetchSourceContext;
import org.elasticsearch.search.sort.SortOrder;

/**
 * Copies successful sign-in events from indices matching "wwmn*" into the Mongo tracking
 * collection. Each run resumes after the newest "time" already stored. Settings (system properties):
 * elastic.host and elastic.port (default localhost:9200), mongo.url (default
 * mongodb://localhost:27017/fraud.user_tracking).
 */
public class Test
{
    /**
     * Pending inserts for the current page, filled by parse and emptied by bulkSave after each
     * page.
     */
    private static final List<WriteModel<Document>> NEW_DOCS = new ArrayList<>();
    private static final int BATCH_SIZE = 1000;
    /**
     * 90 days in milliseconds: 90 * 24 * 60 * 60 * 1000 = 7,776,000,000. The 90L keeps the product
     * in long arithmetic, because the value is larger than an int can hold.
     */
    private static final long DOC_DURATION = 90L * 24 * 60 * 60 * 1000;
    /**
     * Exclusive lower bound on startTime for the first search. initDb sets it to the newest stored
     * time, or to now minus DOC_DURATION when the collection is empty.
     */
    private static long TIMESTAMP;
    private static MongoCollection<Document> TRACKING_COLLECTION;

    public static void main(String[] args) throws IOException
    {
        initDb();
        String module = "sb.WalletBackendService";
        String elasticSearchHost = System.getProperty("elastic.host", "localhost");
        int elasticSearchPort = Integer.getInteger("elastic.port", 9200);
        // Each search or scroll call keeps the server-side context alive for one more minute, so a
        // page must be parsed and saved within that time.
        Scroll scroll = new Scroll(new TimeValue(1L, TimeUnit.MINUTES));

        try (final RestHighLevelClient c = new RestHighLevelClient(RestClient.builder(new HttpHost(elasticSearchHost, elasticSearchPort))))
        {
            boolean hasNext = true;
            String scrollId = null;
            SearchResponse rp;
            do
            {
                if (null == scrollId)
                {
                    // First request
                    SearchSourceBuilder searchSrc = new SearchSourceBuilder();
                    // Only the source's "message" field is fetched, because parse reads every
                    // value it needs from it.
                    searchSrc.fetchSource(new FetchSourceContext(true, new String[]{"message"}, null));
                    // gt rather than gte, so the event whose time equals TIMESTAMP, already stored
                    // by an earlier run, is not fetched again.
                    BoolQueryBuilder query = QueryBuilders.boolQuery()
                            .must(new MatchQueryBuilder("module", module))
                            .must(new MatchQueryBuilder("operation", "account/signIn"))
                            .must(new MatchQueryBuilder("respCode", "OK"))
                            .must(new RangeQueryBuilder("startTime").gt(TIMESTAMP));
                    searchSrc.query(query);
                    searchSrc.size(BATCH_SIZE);
                    // Ascending startTime order with 1000 hits per page, so each inserted batch
                    // moves forward in time.
                    searchSrc.sort("startTime", SortOrder.ASC);

                    SearchRequest rq = new SearchRequest(new String[]{"wwmn*"}).scroll(scroll).source(searchSrc);
                    rp = c.search(rq, RequestOptions.DEFAULT);
                } else
                {
                    SearchScrollRequest rq = new SearchScrollRequest(scrollId);
                    //Restart the search context
                    rq.scroll(scroll);
                    rp = c.scroll(rq, RequestOptions.DEFAULT);
                }

                System.out.println("scrollId " + scrollId + " status" + rp.status());
                if (RestStatus.OK == rp.status())
                {
                    Iterator<SearchHit> it = rp.getHits().iterator();
                    hasNext = it.hasNext();
                    if (hasNext)
                    {
                        // The next iteration continues from the scroll id of the latest response.
                        scrollId = rp.getScrollId();
                        // All hits of a page are parsed before bulkSave, so each page becomes a
                        // single bulk write.
                        it.forEachRemaining(Test::parse);
                        bulkSave();
                    }
                }
            } while (hasNext);
        }
    }

    private static void bulkSave()
    {
        // bulkWrite rejects an empty request list
        if (NEW_DOCS.isEmpty())
        {
            return;
        }

        // An ordered bulk write by default; a failing insert throws out of main, because nothing
        // here catches it.
        BulkWriteResult ret = TRACKING_COLLECTION.bulkWrite(NEW_DOCS);
        System.out.println("BulkWrite " + NEW_DOCS.size() + " and " + ret.getInsertedCount() + " doc(s) inserted");
        NEW_DOCS.clear();
    }

    /**
     * Turns one hit into an insert, or skips it with no result. A hit is skipped when it has no
     * source, no message, no data or validate object, or no phone, device id or OS. Device model
     * and OS version are optional extras.
     */
    static void parse(SearchHit h)
    {
        if (!h.hasSource())
        {
            System.out.println("hitSrc null");
            return;
        }

        Map<String, Object> sourceMap = h.getSourceAsMap();
        if (!sourceMap.containsKey("message"))
        {
            System.out.println("hitSrc.message null");
            return;
        }

        // The message field holds a JSON document as text; a non-string value makes this cast
        // throw.
        JsonObject msg = Jsons.parse((String) sourceMap.get("message")).asObject();
        JsonObject data = msg.getObject("data");
        if (null == data)
        {
            return;
        }

        JsonObject vldData = data.getObject("validate");
        if (null == vldData)
        {
            return;
        }

        String phone = vldData.getString("SMP-PhoneNo");
        if (null == phone)
        {
            return;
        }

        String deviceId = vldData.getString("SMP-DeviceId");
        if (null == deviceId)
        {
            return;
        }

        String deviceOS = vldData.getString("SMP-OS");
        if (null == deviceOS)
        {
            return;
        }

        Document d = new Document("operation", msg.getString("operation"))
                .append("phone", phone)
                .append("deviceId", deviceId)
                .append("deviceOS", deviceOS);

        String deviceModel = vldData.getString("SMP-DeviceModel");
        if (null != deviceModel)
        {
            d.put("deviceModel", deviceModel);
        }

        String osVer = vldData.getString("SMP-OsVer");
        if (null != osVer)
        {
            d.put("deviceOSVer", osVer);
        }

        // Times come from the parsed message, not from the hit. For example, startTime 1,000 gives
        // expiredAt the date of 7,776,001,000 ms; the TTL index acts only on dates.
        long startTime = msg.getLong("startTime");
        // "time" is the event time that initDb reads to resume, while createdAt is the wall-clock
        // time of the copy.
        WriteModel<Document> wm = new InsertOneModel<>(d
                .append("time", startTime)
                .append("createdAt", System.currentTimeMillis())
                .append("expiredAt", new Date(startTime + DOC_DURATION)));
        NEW_DOCS.add(wm);
    }

    private static void initDb()
    {
        MongoDBClient db = new MongoDBClient("user_tracking", System.getProperty("mongo.url", "mongodb://localhost:27017/fraud.user_tracking"));
        TRACKING_COLLECTION = db.defaultCollection();

        TRACKING_COLLECTION.createIndex(new Document("phone", 1));

        TRACKING_COLLECTION.createIndex(new Document("time", 1));

        // A TTL index with zero delay, so Mongo removes a document once its expiredAt date has
        // passed.
        TRACKING_COLLECTION.createIndex(new Document("expiredAt", 1), new IndexOptions().expireAfter(0L, TimeUnit.MILLISECONDS));

        // Finds the newest stored event by sorting on time descending and projecting only that
        // field.
        Document lastDoc = TRACKING_COLLECTION.find(new Document()).sort(new Document("time", -1)).projection(new Document("_id", 0).append("time", 1)).first();
        if (null == lastDoc)
        {
            // With an empty collection, the copy starts 90 days back, the same window the TTL
            // index keeps.
            TIMESTAMP = System.currentTimeMillis() - DOC_DURATION;
            System.out.println("No data found. Use default startTime=" + TIMESTAMP);
        } else
        {
            // Read as a long because parse stores time as a long.
            TIMESTAMP = lastDoc.getLong("time");
            System.out.println("Last db startTime=" + TIMESTAMP);
        }
    }
}
