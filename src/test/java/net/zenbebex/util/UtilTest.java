/*
 * Checks the JSON text LogBuilder produces for plain values, nested JSON, a named section, timed
 * steps and an exception. It also checks how ConnectionString splits a string into host:port
 * pairs, a target, query parameters and pool defaults, and how it reports a missing query, target
 * or host.
 */
package net.zenbebex.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.zenbebex.ResultCode;
import net.zenbebex.json.Jsons;
import net.zenbebex.logging.LogBuilder;

import org.junit.jupiter.api.Test;

class UtilTest {

    @Test
    void logBuilderTextForAValueASectionAndAStep() {
        // Values keep their JSON types: the string stays quoted, the number bare, and the parsed
        // JSON is embedded as a nested object.
        final LogBuilder lb = LogBuilder.newInstance().log("a", "b").log("n", 1).log("j", Jsons.parse("{\"k\":[1]}"));
        // written after it is attached, as newSection callers do
        lb.newSection("sec").log("x", true).nullValue("y");
        // A step records its response code, an elapsed time measured from the given start, and an
        // errDesc only when a description is passed, as the check on "ok" below shows.
        lb.logStep("step", System.currentTimeMillis(), ResultCode.ERR_CACHE, "down");
        lb.logStep("ok", System.currentTimeMillis(), ResultCode.SUCCESS);

        final String text = lb.build();
        assertTrue(text.startsWith("{\"a\":\"b\",\"n\":1,\"j\":{\"k\":[1]},\"sec\":{\"x\":true,\"error\":\"y null\"},"), text);
        final var step = Jsons.parse(text).asObject().getObject("step");
        assertEquals("ERR_CACHE", step.getString("respCode"));
        assertEquals("down", step.getString("errDesc"));
        assertTrue(step.getLong("elapsedTime") >= 0);
        assertNull(Jsons.parse(text).asObject().getObject("ok").getString("errDesc"));
        // Logging an exception puts its message into the text.
        assertTrue(LogBuilder.newInstance().log(new IllegalStateException("boom")).build().contains("boom"));
    }

    @Test
    void connectionStringHostsTargetAndParameters() {
        // Hosts are comma-separated before the path, the path gives the target, and the query
        // gives the parameters.
        final ConnectionString cs = ConnectionString.from("redis://h1:1,h2:2/cache?mode=SENTINEL&connectTimeout=100&maxPoolSize=3");
        final List<String> hps = new ArrayList<>();
        cs.forEachHostPort(hp -> hps.add(hp.value()));
        assertEquals(List.of("h1:1", "h2:2"), hps);
        assertEquals("h1", cs.firstHostPort().host());
        assertEquals(1, cs.firstHostPort().port());
        assertEquals("cache", cs.target());
        assertEquals("SENTINEL", cs.param("mode"));
        assertEquals(100, cs.connectTimeoutMs());
        assertEquals(3, cs.maxPoolSize());
        // maxIdlePoolSize is not in the string and comes out as 8, even though maxPoolSize is 3.
        assertEquals(8, cs.maxIdlePoolSize());
        assertNull(cs.param("auth"));
    }

    @Test
    void connectionStringWithoutQueryTargetOrHost() {
        // Each part is optional on its own: no query, no target, or an empty host list between
        // "//" and "/".
        assertFalse(ConnectionString.from("redis://h:1/t").hasQuery());
        assertFalse(ConnectionString.from("redis://h:1?mode=DIRECT").hasTarget());
        final ConnectionString noHost = ConnectionString.from("redis:///t?mode=DIRECT");
        assertFalse(noHost.hasHostPort());
        assertTrue(noHost.hasTarget() && noHost.hasQuery());
    }
}
