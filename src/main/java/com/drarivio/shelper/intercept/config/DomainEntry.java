package com.drarivio.shelper.intercept.config;

/**
 * Server url for one district (region code) of the redirect config.
 */
public final class DomainEntry {
    public String district;
    public String url;

    /**
     * Package-private, so only the config package creates entries.
     */
    DomainEntry(String district, String url) {
        this.district = district;
        this.url = url;
    }

    @Override
    public final String toString() {
        return "ColorDomain{ district = " + district + " url = " + url + "}";
    }
}
