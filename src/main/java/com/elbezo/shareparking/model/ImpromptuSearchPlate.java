/*
 * One searched plate string with an isSpecial flag, both set by the constructor.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;

public class ImpromptuSearchPlate implements Serializable {

    public String plate;
    public boolean isSpecial;

    public ImpromptuSearchPlate(String plate, boolean isSpecial) {
        this.plate = plate;
        this.isSpecial = isSpecial;
    }

}
