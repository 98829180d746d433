/*
 * A short park entry: id, name, service status and first letter, used to build indexed lists.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;

public class SimpleParkInfo implements Serializable {
    public String id;
    public String name;
    public int serviceStatus; //	服务状态,站长是否已治理过
    public String firstLetter;

    /**
     * headerId is transient, so the client sets it after loading, and it is neither read from JSON
     * nor serialized.
     */
    public transient long headerId;

    public SimpleParkInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }

}
