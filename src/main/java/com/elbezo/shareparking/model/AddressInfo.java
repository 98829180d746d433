/*
 * Holds one postal address record as public fields, pairing each province, city and district name
 * with its numeric id, while defaultValue marks whether it is the default address.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;

public class AddressInfo implements Serializable{

    public long id;
    public long userId;
    public String receiver;
    public String mobile;
    public String postcode;
    public long provinceId;
    public String province;
    public long cityId;
    public String city;
    public long districtId;
    public String district;
    public String detailAddress;
    public String createdDate;
    /**
     *  1:default  2:other
     */
    public int defaultValue;

}
