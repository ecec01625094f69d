package net.zenbebex.adjust;

import net.zenbebex.json.JsonObject;

/**
 * Mutable builder; build() hands this same instance to EventBase, so setter calls made after
 * build() still change the form.
 */
class Builder implements EventBuilder {
    private String idfa;
    private String gpsAdid;
    private boolean hasIdfa;
    private String appToken;
    private String eventToken;
    /**
     * Defaults to true, so s2s=1 is sent unless s2s(false) is called.
     */
    private boolean s2s = true;
    private String tracker;
    private JsonObject callbackParams, partnerParams;

    /**
     * @param idfa any string
     * @return fluent style
     */
    @Override
    public EventBuilder idfa(String idfa) {
        this.idfa = idfa;
        // Set even when idfa is null; once set, gps_adid is never sent, whatever gpsAdid()
        // received.
        this.hasIdfa = true;
        return this;
    }

    String idfa() {
        return this.idfa;
    }

    @Override
    public boolean hasIdfa() {
        return this.hasIdfa;
    }

    /**
     * @param adid any string
     * @return fluent style
     */
    @Override
    public EventBuilder gpsAdid(String adid) {
        this.gpsAdid = adid;
        return this;
    }

    String gpsAdid() {
        return this.gpsAdid;
    }

    /**
     * @param appToken any string
     * @return fluent style
     */
    @Override
    public EventBuilder appToken(String appToken) {
        this.appToken = appToken;
        return this;
    }

    String appToken() {
        return this.appToken;
    }

    /**
     * @param token any string
     * @return fluent style
     */
    @Override
    public EventBuilder eventToken(String token) {
        this.eventToken = token;
        return this;
    }

    String token() {
        return this.eventToken;
    }

    boolean isS2S() {
        return this.s2s;
    }

    /**
     * @param s2s whether the event is sent server to server
     * @return fluent style
     */
    @Override
    public EventBuilder s2s(boolean s2s) {
        this.s2s = s2s;
        return this;
    }

    /**
     * @param tracker any string
     * @return fluent style
     */
    @Override
    public EventBuilder tracker(String tracker) {
        this.tracker = tracker;
        return this;
    }

    String tracker() {
        return this.tracker;
    }

    JsonObject callbackParams() {
        return this.callbackParams;
    }

    @Override
    public EventBuilder callbackParams(JsonObject callbackParams) {
        this.callbackParams = callbackParams;
        return this;
    }

    JsonObject partnerParams() {
        return this.partnerParams;
    }

    @Override
    public EventBuilder partnerParams(JsonObject partnerParams) {
        this.partnerParams = partnerParams;
        return this;
    }

    @Override
    public Event build() {
        // EventBase reads these fields only when toForm() runs, not at build time.
        return new EventBase(this);
    }
}
