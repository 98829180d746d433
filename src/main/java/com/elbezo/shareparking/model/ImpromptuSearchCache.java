/*
 * Stores a list of searched plates under a phone number.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;
import java.util.List;

public class ImpromptuSearchCache implements Serializable {
    public String phone;
    public List<ImpromptuSearchPlate> plates;
}
