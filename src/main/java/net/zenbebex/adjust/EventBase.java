/*
 * Renders the values collected in a Builder as form fields for a tracking request. It keeps a
 * reference to the builder and reads it anew on every toForm call, so builder changes after
 * build() show up, and each call stamps the current time.
 */
package net.zenbebex.adjust;

import net.zenbebex.app.MainApplication;
import net.zenbebex.http.Form;
import net.zenbebex.http.FormBuilder;
import net.zenbebex.json.JsonObject;

class EventBase implements Event {
    private static final String IDFA = "idfa";
    private static final String GPS_ADID = "gps_adid";
    private static final String EVENT_TOKEN = "event_token";
    private static final String APP_TOKEN = "app_token";
    private static final String S2S = "s2s";
    private static final String TRACKER = "tracker";
    private static final String CREATED_AT_UNIX = "created_at_unix";
    private static final String CALLBACK_PARAMS = "callback_params";
    private static final String PARTNER_PARAMS = "partner_params";

    private final Builder builder;

    EventBase(Builder builder) {
        this.builder = builder;
    }

    @Override
    public Form toForm() {
        FormBuilder fb = Form.newBuilder();

        // The builder's s2s flag starts true, so s2s=1 is sent unless s2s(false) was called.
        if (builder.isS2S())
            fb.set(S2S, "1");

        if (MainApplication.environment().isSandbox())
            fb.set("environment", "sandbox");

        fb.set(EVENT_TOKEN, builder.token())
                .set(APP_TOKEN, builder.appToken());

        // hasIdfa turns true on any idfa call, even with null, so gps_adid is sent only when idfa
        // was never called.
        if (builder.hasIdfa())
            fb.set(IDFA, builder.idfa());
        else
            fb.set(GPS_ADID, builder.gpsAdid());

        String tracker = builder.tracker();
        if (null != tracker)
            fb.set(TRACKER, tracker);

        // Seconds since the epoch by integer division, which truncates: 5_999 ms gives 5.
        fb.set(CREATED_AT_UNIX, System.currentTimeMillis() / 1_000);

        // Callback and partner params are sent as their JSON text and left out entirely when
        // unset.
        JsonObject jo = builder.callbackParams();
        if (null != jo)
            fb.set(CALLBACK_PARAMS, jo.toString());

        jo = builder.partnerParams();
        if (null != jo)
            fb.set(PARTNER_PARAMS, jo.toString());

        return fb.build();
    }
}
