/*
 * Builds an outgoing request by chained calls that each return the same instance, collecting a
 * fixed URL, an ordered header list and an optional body; forEachHeader later replays the headers
 * in the order they were added.
 */
package net.zenbebex.http;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.Consumer;

import net.zenbebex.content.Content;
import net.zenbebex.content.JsonContent;
import net.zenbebex.json.JsonType;

public class HttpRequest {
    private final String url;
    /**
     * Duplicates are kept, so calling authorization twice adds two Authorization headers instead
     * of replacing the first.
     */
    private final List<HttpHeader> headers = new ArrayList<>();
    private Content content;

    public HttpRequest(String url) {
        this.url = url;
    }
    
    public final String url(){
        return url;
    }

    public final HttpRequest header(HttpHeader value){
        headers.add(value);
        return this;
    }

    public final HttpRequest header(String name, String value){
        headers.add(new HttpHeader(name,value));
        return this;
    }

    public final HttpRequest id(String value){
        headers.add(new HttpHeader("X-Request-ID",value));
        return this;
    }

    /**
     * Encodes user:password with the platform default charset; for example, user a and password b
     * give Basic YTpi.
     */
    public final HttpRequest basicAuth(String user, String password){
        headers.add(new HttpHeader("Authorization",
                    "Basic "+ Base64.getEncoder().encodeToString((user+":"+password).getBytes(Charset.defaultCharset()))));
        return this;
    }

    public final HttpRequest authorization(String value){
        headers.add(new HttpHeader("Authorization", value));
        return this;
    }

    public final HttpRequest apiKey(String value){
        headers.add(new HttpHeader("X-API-Key", value));
        return this;
    }

    /**
     * Replaces any earlier body, so the last content call wins; null is stored as given.
     */
    public final HttpRequest content(Content value){
        this.content = value;
        return this;
    }

    public final HttpRequest content(JsonType value){
        return content(new JsonContent(value));
    }

    /**
     * Returns null until one of the content setters has been called.
     */
    public final Content content(){
        return content;
    }

    public final void forEachHeader(Consumer<HttpHeader> headerConsumer) {
        headers.forEach(headerConsumer);
    }
}
