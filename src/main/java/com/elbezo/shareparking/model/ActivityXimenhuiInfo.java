/*
 * Serializable holder for a token and the epoch-millisecond window in which it is valid. The
 * fields have getters only, and no constructor or setter in the class fills them.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;

/**
 * Token for the activity web pages, valid from validFrom to validTo (epoch milliseconds).
 */
public class ActivityXimenhuiInfo implements Serializable {
    private String token;
    private long validFrom;
    private long validTo;

    public String getToken() {
        return token;
    }

    public long getValidFrom() {
        return validFrom;
    }

    public long getValidTo() {
        return validTo;
    }
}
