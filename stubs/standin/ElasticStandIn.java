/*
 * STAND-IN for Elasticsearch (which cannot be had here): serves the two calls that
 * RestHighLevelClient 7.10 makes for elastic.Test, over documents loaded from a JSON file
 * {"index name": [source document, ...], ...}:
 *   POST /{indices}/_search?scroll=...  the bool query's must clauses (match: equal values; range:
 *                                       from/to with include_lower/include_upper), the sort, the
 *                                       size and the fetched _source fields; opens a scroll
 *   POST /_search/scroll                the next page of that scroll
 * Answers in the search response's JSON form.
 *
 *   java standin.ElasticStandIn PORT DATA_FILE
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public final class ElasticStandIn {
    private final JsonObject indices;
    private final Map<String, Scroll> scrolls = new ConcurrentHashMap<>();
    private final HttpServer server;

    /** The hits of one search, with how many were already answered. */
    private static final class Scroll {
        final List<JsonObject> hits;
        final int size;
        int position;

        Scroll(List<JsonObject> hits, int size) {
            this.hits = hits;
            this.size = size;
        }
    }

    public ElasticStandIn(int port, Path dataFile) throws IOException {
        this.indices = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new ElasticStandIn(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("Elasticsearch stand-in on 127.0.0.1:" + args[0]);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if ("/_search/scroll".equals(path)) {
                String id = JsonParser.parseString(body).getAsJsonObject().get("scroll_id").getAsString();
                Scroll scroll = scrolls.get(id);
                if (null == scroll) {
                    answer(ex, 404, "{\"error\":\"no scroll " + id + "\",\"status\":404}");
                    return;
                }
                answer(ex, 200, page(id, scroll).toString());
            } else if (path.endsWith("/_search")) {
                String names = URLDecoder.decode(path.substring(1, path.length() - "/_search".length()), StandardCharsets.UTF_8);
                JsonObject request = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
                String id = UUID.randomUUID().toString();
                Scroll scroll = new Scroll(search(names, request), request.has("size") ? request.get("size").getAsInt() : 10);
                // Scrolls are kept until the server stops, and the scroll time in the query string
                // is ignored, unlike Elasticsearch, where a scroll context expires after its
                // keep-alive.
                scrolls.put(id, scroll);
                answer(ex, 200, page(id, scroll).toString());
            } else {
                answer(ex, 400, "{\"error\":\"unsupported " + path + "\",\"status\":400}");
            }
        } catch (RuntimeException e) {
            answer(ex, 400, "{\"error\":" + new JsonPrimitive(String.valueOf(e)) + ",\"status\":400}");
        }
    }

    private static void answer(HttpExchange ex, int status, String json) throws IOException {
        byte[] bs = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, bs.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bs);
        }
    }

    /** The hits of the named indices (comma-separated, * as a wildcard) that match, sorted. */
    private List<JsonObject> search(String names, JsonObject request) {
        List<JsonObject> hits = new ArrayList<>();
        JsonObject query = request.has("query") ? request.getAsJsonObject("query") : null;
        for (String name : names.split(",")) {
            Pattern p = Pattern.compile(Pattern.quote(name).replace("*", "\\E.*\\Q"));
            for (Map.Entry<String, JsonElement> index : indices.entrySet()) {
                if (!p.matcher(index.getKey()).matches()) continue;
                int n = 0;
                for (JsonElement doc : index.getValue().getAsJsonArray()) {
                    JsonObject src = doc.getAsJsonObject();
                    n++;
                    if (null != query && !matches(query, src)) continue;
                    JsonObject hit = new JsonObject();
                    hit.addProperty("_index", index.getKey());
                    hit.addProperty("_type", "_doc");
                    hit.addProperty("_id", index.getKey() + "-" + n);
                    hit.add("_score", null);
                    hit.add("_source", src);
                    hits.add(hit);
                }
            }
        }
        if (request.has("sort")) {
            for (JsonElement s : request.getAsJsonArray("sort")) {
                Map.Entry<String, JsonElement> e = s.getAsJsonObject().entrySet().iterator().next();
                String field = e.getKey();
                boolean desc = "desc".equals(e.getValue().getAsJsonObject().get("order").getAsString());
                Comparator<JsonObject> c = Comparator.comparingDouble(h -> number(h.getAsJsonObject("_source").get(field)));
                // Each sort entry re-sorts the whole list, so the last entry decides the order. In
                // Elasticsearch the first entry leads and later ones only break ties. Missing
                // values count as negative infinity here, so they come first in ascending order,
                // whereas Elasticsearch puts them last by default.
                hits.sort(desc ? c.reversed() : c);
                for (JsonObject h : hits) {
                    JsonArray sortValues = new JsonArray();
                    sortValues.add(h.getAsJsonObject("_source").get(field));
                    h.add("sort", sortValues);
                }
            }
        }
        if (request.has("_source")) {
            JsonArray includes = request.getAsJsonObject("_source").getAsJsonArray("includes");
            for (JsonObject h : hits) {
                JsonObject src = h.getAsJsonObject("_source");
                JsonObject fetched = new JsonObject();
                for (JsonElement f : includes) {
                    // Field names are matched exactly here, while Elasticsearch also takes
                    // wildcard patterns in includes.
                    if (src.has(f.getAsString())) fetched.add(f.getAsString(), src.get(f.getAsString()));
                }
                h.add("_source", fetched);
            }
        }
        return hits;
    }

    private static double number(JsonElement e) {
        return null == e || e.isJsonNull() ? Double.NEGATIVE_INFINITY : e.getAsDouble();
    }

    private static boolean matches(JsonObject query, JsonObject src) {
        if (query.has("bool")) {
            JsonObject bool = query.getAsJsonObject("bool");
            // Only must clauses are checked; filter, should and must_not clauses are ignored,
            // unlike Elasticsearch, which applies them.
            if (bool.has("must")) {
                for (JsonElement clause : bool.getAsJsonArray("must")) {
                    if (!matches(clause.getAsJsonObject(), src)) return false;
                }
            }
            return true;
        }
        if (query.has("match")) {
            Map.Entry<String, JsonElement> e = query.getAsJsonObject("match").entrySet().iterator().next();
            JsonElement v = e.getValue().isJsonObject() ? e.getValue().getAsJsonObject().get("query") : e.getValue();
            JsonElement actual = src.get(e.getKey());
            // Compares the stored value's string with the query's exactly, unlike Elasticsearch,
            // which analyzes text fields so a match query can hit on single words.
            return null != actual && !actual.isJsonNull() && actual.getAsString().equals(v.getAsString());
        }
        if (query.has("range")) {
            Map.Entry<String, JsonElement> e = query.getAsJsonObject("range").entrySet().iterator().next();
            JsonObject r = e.getValue().getAsJsonObject();
            JsonElement actual = src.get(e.getKey());
            if (null == actual || actual.isJsonNull()) return false;
            double v = actual.getAsDouble();
            if (r.has("from") && !r.get("from").isJsonNull()) {
                double from = r.get("from").getAsDouble();
                boolean incl = !r.has("include_lower") || r.get("include_lower").getAsBoolean();
                if (incl ? v < from : v <= from) return false;
            }
            if (r.has("to") && !r.get("to").isJsonNull()) {
                double to = r.get("to").getAsDouble();
                boolean incl = !r.has("include_upper") || r.get("include_upper").getAsBoolean();
                if (incl ? v > to : v >= to) return false;
            }
            return true;
        }
        throw new UnsupportedOperationException("query " + query.keySet());
    }

    /** The next page of a scroll, in the search response's form. */
    private static JsonObject page(String id, Scroll scroll) {
        JsonArray hits = new JsonArray();
        int end = Math.min(scroll.hits.size(), scroll.position + scroll.size);
        for (int i = scroll.position; i < end; i++) hits.add(scroll.hits.get(i));
        scroll.position = end;

        JsonObject total = new JsonObject();
        total.addProperty("value", scroll.hits.size());
        total.addProperty("relation", "eq");
        JsonObject hitsObj = new JsonObject();
        hitsObj.add("total", total);
        hitsObj.add("max_score", null);
        hitsObj.add("hits", hits);
        JsonObject shards = new JsonObject();
        shards.addProperty("total", 1);
        shards.addProperty("successful", 1);
        shards.addProperty("skipped", 0);
        shards.addProperty("failed", 0);
        JsonObject resp = new JsonObject();
        resp.addProperty("_scroll_id", id);
        resp.addProperty("took", 1);
        resp.addProperty("timed_out", false);
        resp.add("_shards", shards);
        resp.add("hits", hitsObj);
        return resp;
    }
}
