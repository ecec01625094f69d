package net.zenbebex.adjust;

import net.zenbebex.json.JsonObject;

/**
 * Fluent setters for an adjust event; unset tracker and params are left out of the form.
 */
public interface EventBuilder {
    /**
     * @param idfa any string
     * @return fluent style
     */
    EventBuilder idfa(String idfa);

    /**
     * True once idfa(...) is called, even with null; it decides between idfa and gps_adid.
     */
    boolean hasIdfa();

    /**
     * @param adid any string
     * @return fluent style
     */
    EventBuilder gpsAdid(String adid);

    /**
     * @param appToken any string
     * @return fluent style
     */
    EventBuilder appToken(String appToken);

    /**
     * @param token any string
     * @return fluent style
     */
    EventBuilder eventToken(String token);

    /**
     * @param s2s whether the event is sent server to server
     * @return fluent style
     */
    EventBuilder s2s(boolean s2s);

    /**
     * @param tracker any string
     * @return fluent style
     */
    EventBuilder tracker(String tracker);

    EventBuilder callbackParams(JsonObject callbackParams);

    EventBuilder partnerParams(JsonObject partnerParams);

    Event build();
}
