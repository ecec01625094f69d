/*
 * STAND-IN for the ad service's S2S endpoint, placed where adjust.AppEvents expects its HTTP
 * proxy (the ad service cannot be had here). It accepts CONNECT s2s.adjust.com:443, ends TLS
 * itself with the key in KEYSTORE (a certificate made for s2s.adjust.com; the caller's JVM
 * trusts it through the same file as its trust store), reads the event form of the request,
 * records it and answers {"status":"OK"}.
 *
 *   java standin.AdjustProxy PORT KEYSTORE PASSWORD
 */
package standin;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public final class AdjustProxy {
    private final ServerSocket serverSocket;
    private final SSLContext ssl;
    private final List<String> received = new CopyOnWriteArrayList<>();
    private volatile boolean stopped;

    public AdjustProxy(int port, String keyStore, String password) throws IOException, GeneralSecurityException {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream is = new FileInputStream(keyStore)) {
            ks.load(is, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password.toCharArray());
        ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::serve, "adjust-proxy");
        t.setDaemon(true);
        t.start();
    }

    public static void main(String[] args) throws Exception {
        new AdjustProxy(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("Adjust proxy stand-in on 127.0.0.1:" + args[0]);
        Thread.currentThread().join();
    }

    /** The event forms received, in order. */
    public List<String> received() {
        return received;
    }

    public void stop() throws IOException {
        stopped = true;
        serverSocket.close();
    }

    private void serve() {
        while (!stopped) {
            try (Socket s = serverSocket.accept()) {
                // a connection that comes as the proxy stops is dropped unanswered
                if (stopped) break;
                handle(s);
            } catch (IOException | RuntimeException e) {
                if (!stopped) System.out.println("adjust proxy: " + e);
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringWriter sw = new StringWriter();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') sw.write(c);
        }
        return sw.toString();
    }

    private void handle(Socket s) throws IOException {
        InputStream in = s.getInputStream();
        String[] requestLine = readLine(in).split(" ");
        while (!readLine(in).isEmpty()) {
            // proxy headers are not needed
        }
        OutputStream out = s.getOutputStream();
        if (requestLine.length < 2 || !"CONNECT".equals(requestLine[0]) || !"s2s.adjust.com:443".equals(requestLine[1])) {
            out.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            return;
        }
        out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        out.flush();

        try (SSLSocket tls = (SSLSocket) ssl.getSocketFactory().createSocket(s, "s2s.adjust.com", 443, false)) {
            tls.setUseClientMode(false);
            InputStream tin = tls.getInputStream();
            String request = readLine(tin);
            int length = 0;
            for (String h = readLine(tin); !h.isEmpty(); h = readLine(tin)) {
                if (h.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(h.substring(15).trim());
            }
            String form = new String(tin.readNBytes(length), StandardCharsets.UTF_8);
            received.add(form);
            System.out.println(request + " " + form);

            byte[] body = "{\"status\":\"OK\"}".getBytes(StandardCharsets.UTF_8);
            OutputStream tout = tls.getOutputStream();
            tout.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + body.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            tout.write(body);
            tout.flush();
        }
    }
}
