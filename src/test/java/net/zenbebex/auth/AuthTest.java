/*
 * Tests how AuthSchemes picks a scheme from request headers and how BasicAuth splits its Base64
 * credentials. detect builds a ContextImpl that holds only the given headers, so each case sees
 * nothing but that map.
 */
package net.zenbebex.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import net.zenbebex.ResultCode;
import net.zenbebex.logging.LogBuilder;
import net.zenbebex.rest.ContextImpl;

import org.junit.jupiter.api.Test;

class AuthTest {

    private static AuthScheme detect(final Map<String, String> headers) {
        return AuthSchemes.INSTANCE.getScheme(
                new ContextImpl(null, null, null, Map.of(), headers, LogBuilder.newInstance()), LogBuilder.newInstance());
    }

    private static String b64(final String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void schemeDetection() {
        assertTrue(detect(Map.of("Authorization", "Basic " + b64("u:p"))) instanceof BasicAuth);
        assertTrue(detect(Map.of("Authorization", "Bearer tok")) instanceof BearerAuth);
        // The APIKey prefix maps to BearerAuth whether it comes in Authorization or in X-API-Key.
        // X-API-Key without the prefix gives no scheme, and so does Authorization with an unknown
        // scheme such as Digest.
        assertTrue(detect(Map.of("Authorization", "APIKey k")) instanceof BearerAuth);
        assertTrue(detect(Map.of("X-API-Key", "APIKey k")) instanceof BearerAuth);
        assertNull(detect(Map.of("X-API-Key", "k")));
        assertNull(detect(Map.of("Authorization", "Digest x")));
        assertNull(detect(Map.of("Other", "x")));
    }

    private static ResultCode validate(final String data) {
        // The validator lambda always returns SUCCESS, so any ERR_INVALID here comes from
        // BasicAuth's own decoding and splitting.
        return detect(Map.of("Authorization", "Basic " + data)).validate((a, l) -> ResultCode.SUCCESS, LogBuilder.newInstance());
    }

    @Test
    void basicAuthParsing() {
        final BasicAuth auth = (BasicAuth) detect(Map.of("Authorization", "Basic " + b64("u:p")));
        assertEquals(ResultCode.SUCCESS, auth.validate((a, l) -> ResultCode.SUCCESS, LogBuilder.newInstance()));
        assertEquals("u", auth.user());
        assertEquals("p", auth.key());
        // !!! is not valid Base64, so validation fails before any split.
        assertEquals(ResultCode.ERR_INVALID, validate("!!!"));
        assertEquals(ResultCode.ERR_INVALID, validate(b64("nocolon")));
        // An empty key after the colon is refused.
        assertEquals(ResultCode.ERR_INVALID, validate(b64("u:")));

        // Only the first colon splits: u:a:b gives user u and key a:b.
        final BasicAuth colon = (BasicAuth) detect(Map.of("Authorization", "Basic " + b64("u:a:b")));
        assertEquals(ResultCode.SUCCESS, colon.validate((a, l) -> ResultCode.SUCCESS, LogBuilder.newInstance()));
        assertEquals("a:b", colon.key());
    }

    @Test
    void theSignatureSchemeRefusesWhatItCannotVerify() {
        // A new KnwsHmacSha256 given a plain string returns ERR_INVALID rather than SUCCESS.
        assertEquals(ResultCode.ERR_INVALID, new KnwsHmacSha256().validate("any"));
    }
}
