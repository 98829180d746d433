/*
 * Result of adding a plate: its id, plate text and plate code id, all strings.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;

public class PlateAddModel implements Serializable {
    public String id;
    public String plateNo;
    public String plateCodeId;
}
