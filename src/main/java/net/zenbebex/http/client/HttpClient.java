/*
 * Sends one request per call over a new HttpURLConnection, using the proxy and time-outs copied
 * from the builder when the client was made. send sets the method and headers, writes the content
 * with its Content-Type when there is any, then reads the status, the first value of each named
 * header and the body, and builds an HttpRespMsg from them. The connection is disconnected every
 * time, even when an exception is thrown.
 */
package net.zenbebex.http.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.zenbebex.content.Content;
import net.zenbebex.http.HttpReqMsg;
import net.zenbebex.http.HttpRespMsg;

/**
 * Sends HttpReqMsg through the JDK's HttpURLConnection.
 */
public final class HttpClient {
    private final Proxy proxy;
    private final int connectTimeout;
    private final int readTimeout;

    HttpClient(final HttpClientBuilder builder) {
        this.proxy = builder.proxy;
        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
    }

    public static HttpClientBuilder newBuilder() {
        return new HttpClientBuilder();
    }

    /**
     * Any answer, error statuses included, comes back as a message with its body; a failure to
     * connect or read throws IOException.
     */
    public HttpRespMsg send(final HttpReqMsg reqMsg) throws IOException {
        // With Proxy.NO_PROXY, the builder's default, the connection goes direct.
        final HttpURLConnection conn = (HttpURLConnection) new URL(reqMsg.url()).openConnection(proxy);
        try {
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            conn.setRequestMethod(reqMsg.method().name());
            reqMsg.forEachHeader(h -> conn.addRequestProperty(h.name(), h.value()));

            final Content content = reqMsg.content();
            if (null != content) {
                // setRequestProperty replaces any Content-Type that forEachHeader added, so the
                // content's own type wins.
                conn.setRequestProperty("Content-Type", content.type().asHttpHeaderValue());
                conn.setDoOutput(true);
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(content.toByteArray());
                }
            }

            // getResponseCode sends the request, so every request property must be set before this
            // line.
            final int statusCode = conn.getResponseCode();
            final Map<String, String> headers = new LinkedHashMap<>();
            for (final Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
                // the status line has no name
                if (null != e.getKey() && !e.getValue().isEmpty()) {
                    // Only the first value of a repeated header is kept, so two headers of one
                    // name give one entry.
                    headers.put(e.getKey(), e.getValue().get(0));
                }
            }

            // For status 400 and above, HttpURLConnection.getInputStream throws, so the body is
            // read from the error stream instead. That stream can be null when there is no body,
            // which is why the close below checks it.
            final InputStream is = statusCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
            final Content respContent;
            try {
                respContent = Content.fromInputStream(is, conn.getContentType());
            } finally {
                if (null != is) is.close();
            }

            return HttpRespMsg.newBuilder(statusCode).headers(headers).content(respContent).build();
        } finally {
            conn.disconnect();
        }
    }
}
