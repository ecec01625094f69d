/*
 * Sends tracking events to a fixed external HTTPS endpoint through a configured proxy. The
 * singleton's constructor reads the proxy settings once and builds the HTTP client; createS2SEvent
 * then turns an Event into a form, posts it form-url-encoded, and records the URL, request body,
 * timing and response or error in the caller's LogBuilder.
 */
package net.zenbebex.adjust;

import java.io.IOException;

import net.zenbebex.ResultCode;
import net.zenbebex.app.MainApplication;
import net.zenbebex.config.Config;
import net.zenbebex.http.Form;
import net.zenbebex.http.FormUrlEncodedContent;
import net.zenbebex.http.HttpPost;
import net.zenbebex.http.HttpRespMsg;
import net.zenbebex.http.client.HttpClient;
import net.zenbebex.http.client.HttpClientBuilder;
import net.zenbebex.logging.LogBuilder;
import net.zenbebex.util.Strings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("WeakerAccess")
public enum AppEvents {
    INSTANCE;

    private final Logger logger = LoggerFactory.getLogger(AppEvents.class);
    private final String url;
    private final HttpClient httpClient;

    /**
     * Runs during enum initialization, so a missing or blank proxy-host or proxy-port, or a
     * non-numeric port that makes parseInt throw, fails the first use of INSTANCE with
     * ExceptionInInitializerError.
     */
    AppEvents() {
        Config config = MainApplication.config().child("adjust-event");

        String proxyHost = config.getString("proxy-host");
        if (Strings.isNullOrBlank(proxyHost))
            throw new IllegalArgumentException("Missing proxy-host config");
        logger.info("proxy-host=" + proxyHost);

        String proxyPort = config.getString("proxy-port");
        if (Strings.isNullOrBlank(proxyPort))
            throw new IllegalArgumentException("Missing proxy-port config");
        logger.info("proxy-port=" + proxyPort);

        HttpClientBuilder builder = HttpClient.newBuilder()
                .proxy(proxyHost, Integer.parseInt(proxyPort));
        httpClient = builder.build();
        url = "https://s2s.adjust.com/event";
    }

    public ResultCode createS2SEvent(Event event, LogBuilder logBuilder) {
        Form form = event.toForm();
        logBuilder.log("url", url)
                .log("reqContent", form.asString());

        // Taken before the send so the same start time reaches whichever log call runs, on success
        // or on IOException.
        long startTime = System.currentTimeMillis();
        try {
            HttpRespMsg response = httpClient.send(
                    new HttpPost(url)
                            .content(new FormUrlEncodedContent(form))
            );

            logBuilder.log(startTime, response);
        } catch (IOException ioEx) {
            logBuilder.log(startTime, ioEx);
            return ResultCode.ERR_GENERAL;
        }

        // Reached whenever a response arrives; its content is logged but not inspected.
        return ResultCode.SUCCESS;
    }
}
