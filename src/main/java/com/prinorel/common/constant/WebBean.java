package com.prinorel.common.constant;

/**
 * The app detail: the site's domains (comma separated), the newest version, its update file and
 * the time from which the update is pushed (milliseconds).
 */
public class WebBean {

    private String domainName;
    /**
     * A boxed Long: null when the answer omits it, and unboxing that null throws
     * NullPointerException.
     */
    private Long pushTime;
    private String version;
    private String url;

    public String getDomainName() {
        return domainName;
    }

    public Long getPushTime() {
        return pushTime;
    }

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }
}
