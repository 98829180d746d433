/*
 * Describes one bank for selection lists; toString prints the three serialized fields but not
 * checked, which Java serialization also skips because it is transient.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;

public class BankModel implements Serializable {

    public String iconUrl;
    public long id;
    public String name;
    public transient boolean checked;

    @Override
    public String toString() {
        return "BankModel{" +
                "iconUrl='" + iconUrl + '\'' +
                ", id=" + id +
                ", name='" + name + '\'' +
                '}';
    }
}
