/*
 * One plate code record: a numeric id, a name and a parentId.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;

public class PlateCodeModel implements Serializable {
    public int id;
    public String name;
    public int parentId;
}
