/*
 * Tests the server-to-server event path. The Event builder's fields become a Form, with rules on
 * which fields appear, and AppEvents.createS2SEvent posts that form through a local HTTPS proxy
 * set up from an INI file. The @BeforeAll step writes the config directory and points the config
 * property at it. It then creates a PKCS12 key store holding a certificate for the endpoint name,
 * which also serves as the JVM trust store. The second test stops the proxy to show the failure
 * result and the logged exception.
 */
package net.zenbebex.adjust;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.zenbebex.ResultCode;
import net.zenbebex.http.Form;
import net.zenbebex.json.Jsons;
import net.zenbebex.logging.LogBuilder;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.AdjustProxy;

class AppEventsTest {
    /**
     * This fixed port is written into the config file and also given to AdjustProxy, so both sides
     * agree on it.
     */
    private static final int PROXY_PORT = 13128;
    private static Path keyStore;

    @BeforeAll
    static void settings() throws Exception {
        final Path dir = Files.createTempDirectory("adjust");
        Files.writeString(dir.resolve("development.config.ini"), "[logging]\ntype=console\n"
                + "[adjust-event]\nproxy-host=127.0.0.1\nproxy-port=" + PROXY_PORT + "\n");
        // Set in @BeforeAll so the config directory holding development.config.ini is in place
        // before any test uses AppEvents.
        System.setProperty("config", dir.toString());
        // a certificate for the endpoint's name, trusted by this JVM, as the README makes it
        keyStore = dir.resolve("adjust.p12");
        final Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "s2s", "-keyalg", "RSA", "-dname", "CN=s2s.adjust.com", "-ext", "SAN=dns:s2s.adjust.com",
                "-storetype", "PKCS12", "-keystore", keyStore.toString(), "-storepass", "changeit").inheritIO().start();
        // Exit code 0 means keytool wrote the key store before the trust store properties point at
        // it.
        assertEquals(0, keytool.waitFor());
        System.setProperty("javax.net.ssl.trustStore", keyStore.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
    }

    @Test
    void formRules() {
        Form f = Event.newBuilder().appToken("app").eventToken("ev").gpsAdid("g").build().toForm();
        assertEquals("1", f.getString("s2s"));
        assertEquals("g", f.getString("gps_adid"));
        assertNull(f.getString("idfa"));
        assertNull(f.getString("tracker"));
        assertNull(f.getString("callback_params"));
        assertNull(f.getString("environment"));
        // created_at_unix is in seconds, so it is compared with the current milliseconds divided
        // by 1000.
        assertTrue(Long.parseLong(f.getString("created_at_unix")) <= System.currentTimeMillis() / 1000);

        // Here idfa(null) after gpsAdid leaves neither id in the form, while the last assertion
        // shows an idfa that outlasts a later gpsAdid.
        f = Event.newBuilder().gpsAdid("g").idfa(null).s2s(false).tracker("t")
                .partnerParams(Jsons.newObject().set("p", "1")).build().toForm();
        assertNull(f.getString("gps_adid"));
        assertNull(f.getString("idfa"));
        assertNull(f.getString("s2s"));
        assertEquals("t", f.getString("tracker"));
        // partner_params carries the JSON text of the object.
        assertEquals("{\"p\":\"1\"}", f.getString("partner_params"));
        assertEquals("i", Event.newBuilder().idfa("i").gpsAdid("g").build().toForm().getString("idfa"));
    }

    @Test
    void s2sEventThroughTheProxyThenWithTheProxyDown() throws Exception {
        final AdjustProxy proxy = new AdjustProxy(PROXY_PORT, keyStore.toString(), "changeit");
        final Event event = Event.newBuilder().appToken("app").eventToken("ev").idfa("i-1").build();
        final LogBuilder lb = LogBuilder.newInstance();
        assertEquals(ResultCode.SUCCESS, AppEvents.INSTANCE.createS2SEvent(event, lb));
        assertEquals(1, proxy.received().size());
        // The proxy records the raw form body it received, and Form.from reads it back to check
        // the idfa.
        assertEquals("i-1", Form.from(proxy.received().get(0)).getString("idfa"));
        assertTrue(lb.build().contains("\"httpStatCode\":200"), lb.build());

        proxy.stop();
        final LogBuilder down = LogBuilder.newInstance();
        // With the proxy stopped, the send fails with a java.net exception, which createS2SEvent
        // reports as ERR_GENERAL and logs under ex.
        assertEquals(ResultCode.ERR_GENERAL, AppEvents.INSTANCE.createS2SEvent(event, down), down::build);
        assertTrue(down.build().contains("\"ex\":\"java.net."), down.build());
    }
}
