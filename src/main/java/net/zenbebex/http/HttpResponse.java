/*
 * Read-only view over a builder's status code, headers and content; newBuilder starts
 * construction, and the package-private constructor keeps creation inside this package.
 */
package net.zenbebex.http;

import java.util.Collections;
import java.util.Map;

import net.zenbebex.content.Content;

public final class HttpResponse {
    private final HttpResponseBuilder builder;


    public static final HttpResponseBuilder newBuilder(int statusCode){
        return new HttpResponseBuilder(statusCode);
    }

    HttpResponse(HttpResponseBuilder builder){
        this.builder = builder;
    }
    
    public final int statusCode(){
        return builder.statusCode();
    }
    
    /**
     * Wrapped so that callers cannot change the builder's headers through this view.
     */
    public final Map<String,String> headers(){
        return Collections.unmodifiableMap(builder.headers());
    }

    /**
     * Reads the builder's map directly and returns null when the name is absent.
     */
    public final String header(String name){
        return builder.headers().get(name);
    }

    public final Content content(){
        return builder.content();
    }

    public final boolean hasContent(){
        return null != builder.content();
    }
}
