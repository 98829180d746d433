/*
 * Invoice request data made of an amount, an identifier and a nested delivery address. The nested
 * AddressInfo is a separate class from the top-level AddressInfo; it stores postcode as an int and
 * adds a defaultStatus string.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;

public class InvoiceInfo implements Serializable {

    public long amount;
    public String identifier;
    public AddressInfo address;

    public static class AddressInfo implements Serializable {

        public long id;
        public String receiver;
        public String mobile;
        public int postcode;
        public long provinceId;
        public String province;
        public long cityId;
        public String city;
        public long districtId;
        public String district;
        public String detailAddress;
        /** 是否默认地址： 1 默认   2 不是默认 */
        public String defaultStatus;
        /** 是否默认地址： 1 默认   2 不是默认 */
        public int defaultValue;
    }
}
