package net.zenbebex.http.client;

import java.net.InetSocketAddress;
import java.net.Proxy;

/**
 * Time-outs are in milliseconds; zero, the default, waits without limit.
 */
public final class HttpClientBuilder {
    Proxy proxy = Proxy.NO_PROXY;
    int connectTimeout;
    int readTimeout;

    HttpClientBuilder() {
    }

    /**
     * An HTTP proxy; https URLs go through it with CONNECT.
     */
    public HttpClientBuilder proxy(final String host, final int port) {
        this.proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
        return this;
    }

    public HttpClientBuilder connectTimeout(final int ms) {
        this.connectTimeout = ms;
        return this;
    }

    public HttpClientBuilder readTimeout(final int ms) {
        this.readTimeout = ms;
        return this;
    }

    public HttpClient build() {
        return new HttpClient(this);
    }
}
