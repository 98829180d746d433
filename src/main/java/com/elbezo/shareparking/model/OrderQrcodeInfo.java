/*
 * Holds the address of an order's QR code image as one string.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;

public class OrderQrcodeInfo implements Serializable {
    public String url; //二维码地址
}
